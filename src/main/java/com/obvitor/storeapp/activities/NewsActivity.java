package com.obvitor.storeapp.activities;

/**
 * One news item, shown as an article is: its title, header image (WEB_SERVER + HEADER_IMAGE) and
 * page (WEB_SERVER + LINK).
 */
public class NewsActivity extends ArticleActivity {
}
