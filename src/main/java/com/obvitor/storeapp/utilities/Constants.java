/*
 * Holds app-wide settings, server request URLs, string keys and two text helpers, all as static
 * members so any class can read them without an instance. Most link fields are built once, when
 * the class is initialised, by joining WEB_SERVER, a handler path and API_KEY. The declaration
 * order therefore matters: WEB_SERVER and API_KEY sit above the links that read them.
 * persianNumbers swaps digits through a character table, and formatPrice adds digit grouping to a
 * numeric string.
 */
package com.obvitor.storeapp.utilities;

import java.text.DecimalFormat;

public class Constants {

    /**
     * Integer codes 0 and 1 that tell the new-items list apart from the top-items list.
     */
    public static final int TYPE_NEW_ITEMS = 0;
    public static final int TYPE_TOP_ITEMS = 1;
    /**
     * Both sort parameters start with '&'. They only form a valid query when appended to a URL
     * that already has a '?' part, such as HOME_TOP_ITEMS or HOME_NEW_ITEMS.
     */
    public static final String NEW_ITEMS_PARAMETER = "&sortby=2";
    public static final String TOP_ITEMS_PARAMETER = "&sortby=5";




    /**
     * Set base app constants
     */
    public static String WEB_SERVER = "http://store.example";
    /**
     * API_KEY is copied into most link strings below at class initialisation. Because the field is
     * not final, assigning it later leaves every link already built unchanged. The same holds for
     * WEB_SERVER. APP_ID and INITIALIZATION_VECTOR are not read anywhere in this file.
     */
    public static String APP_ID = "YOUR_APP_ID";
    public static String API_KEY = "YOUR_API_KEY";
    public static String INITIALIZATION_VECTOR = "YOUR_IV";



    /**
     * Set page addresses
     */
    public static boolean ForceLogin = false;
    public static boolean ShowPrvPriceMainPage = true;
    public static boolean ShowPrvPrice = true;
    /**
     * Each link from here on is WEB_SERVER plus a handler path and query. Most carry
     * apikey=API_KEY and a do= value, so extra parameters must be appended with '&'.
     */
    public static  String GROUPS_LINK = Constants.WEB_SERVER + "/api/groups.ashx?apikey="+API_KEY+"&count=200&do=get&order=asc";
    public static  String HOME_SLIDER = Constants.WEB_SERVER + "/api/groups.ashx?apikey="+API_KEY+"&do=slides";
    public static  String HOME_BANNER = Constants.WEB_SERVER + "/api/groups.ashx?apikey="+API_KEY+"&do=slides&groupId=-2";
    /**
     * HOME_TOP_ITEMS and HOME_NEW_ITEMS hold the identical string, so only an appended sort
     * parameter makes the two requests differ.
     */
    public static  String HOME_TOP_ITEMS = Constants.WEB_SERVER + "/api/products.ashx?apikey="+API_KEY;
    public static  String HOME_NEW_ITEMS = Constants.WEB_SERVER + "/api/products.ashx?apikey="+API_KEY;
    public static  String HOME_SPECIAL_OFFER = Constants.WEB_SERVER + "/api/products.ashx?apikey="+API_KEY +"&do=specialoffer";
    /**
     * Unlike their neighbours, HOME_ARTICLES and HOME_NEWS have no query string. Any parameters
     * added to them must start with '?' rather than '&', and they carry no apikey.
     */
    public static  String HOME_ARTICLES = Constants.WEB_SERVER + "/api/documents.ashx";
    public static  String HOME_NEWS = Constants.WEB_SERVER + "/api/news.ashx";
    public static  String MAIN_MENU_PAGES = Constants.WEB_SERVER + "/api/pages.ashx?do=get&apikey="+API_KEY;
    public static  String LOGIN_LINK = Constants.WEB_SERVER + "/api/authentication.ashx?apikey="+API_KEY+"&do=login";
    public static  String SIGNUP_LINK = Constants.WEB_SERVER + "/api/authentication.ashx?apikey="+API_KEY+"&do=register";
    /**
     * PRODUCTS_LINK is only a path, with neither WEB_SERVER nor apikey. A caller must prepend the
     * server address and supply the whole query itself.
     */
    public static  String PRODUCTS_LINK = "/api/products.ashx";
    public static  String SHIPPING_METHOD_LINK = Constants.WEB_SERVER + "/api/shop.ashx?apikey="+API_KEY+"&do=shippingmethods";
    public static  String ORDER_LINK = Constants.WEB_SERVER + "/api/orders.ashx?apikey="+API_KEY+"&do=neworder&media=2&source=direct";
    public static  String PAYMENT_METHODS = Constants.WEB_SERVER + "/api/shop.ashx?apikey="+API_KEY+"&do=paymentmethods";
    public static  String CHECK_PAYMENT_STATUS_LINK = Constants.WEB_SERVER + "/api/orders.ashx?apikey="+API_KEY+"&do=trackpayment";
    public static  String CHECK_NOTIFICATION_LINK = Constants.WEB_SERVER + "/api/notifications.ashx?apikey="+API_KEY;
    public static  String  PRODUCT_COMMENT_LIST_LINK = Constants.WEB_SERVER + "/api/comments.ashx?apikey="+API_KEY+"&do=get&type=1";
    public static  String ADD_COMMENT_LINK = Constants.WEB_SERVER + "/api/comments.ashx?apikey="+API_KEY+"&do=addcomment";
    public static  String USER_REGISTER_LINK = Constants.WEB_SERVER + "/api/users.ashx?apikey="+API_KEY+"&do=adddevice";
    public static  String HOME_LISTS_LINK = Constants.WEB_SERVER + "/api/groups.ashx?apikey="+API_KEY +"&do=lists&count=100";
    public static  String CREDIT_LINK = Constants.WEB_SERVER + "/api/authentication.ashx?apikey="+API_KEY+"&do=credit";
    public static  String CHANGE_PASSWORD = Constants.WEB_SERVER + "/api/users.ashx?apikey="+API_KEY+"&do=changepassword";
    public static  String EDIT_PROFILE = Constants.WEB_SERVER + "/api/users.ashx?apikey="+API_KEY+"&do=edit";
    public static  String USER_ORDERS = Constants.WEB_SERVER + "/api/orders.ashx?apikey="+API_KEY+"&do=userorders";
    public static  String ORDER_ITEM = Constants.WEB_SERVER + "/api/orders.ashx?apikey="+API_KEY+"&do=orderdetails";
    public static  String ADDRESSES = Constants.WEB_SERVER + "/api/orders.ashx?apikey="+API_KEY+"&do=addresses";
    public static  String CHANGE_ADDRESS = Constants.WEB_SERVER + "/api/orders.ashx?apikey="+API_KEY+"&do=addnewaddress";
    public static  String CUSTOM_PAYMENT = Constants.WEB_SERVER + "/api/orders.ashx?apikey="+API_KEY+"&do=custompay";
    public static  String TECHNICAL_SPEC_FILTER = Constants.WEB_SERVER + "/api/products.ashx?apikey="+API_KEY+"&do=flist";
    /**
     * POST_FILTER, PACKAGE_METHODS, DISCOUNT and the three SMS login links end in an empty
     * parameter ('gid=', 'membershipId=' or 'phonenumber='). The id or phone number is therefore
     * concatenated straight onto the end of the string, and it must be URL-safe text.
     */
    public static  String POST_FILTER = Constants.WEB_SERVER + "/api/products.ashx?apikey="+API_KEY+"&do=filter&gid=";
    public static  String PACKAGE_METHODS = Constants.WEB_SERVER + "/api/orders.ashx?apikey="+API_KEY+"&do=package&membershipId=";
    public static  String DISCOUNT = Constants.WEB_SERVER + "/api/orders.ashx?apikey="+API_KEY+"&do=dicsount&membershipId=";
    public static  String CHECK_TYPE_COUNT = Constants.WEB_SERVER + "/api/products.ashx?apikey="+API_KEY+"&do=checkqty";
    public static  String DO_CREDIT_PAY = Constants.WEB_SERVER + "/api/orders.ashx?apikey="+API_KEY+"&do=credit";
    public static  String DO_LOGIN_WITH_SMS = Constants.WEB_SERVER + "/api/authentication.ashx?apikey="+API_KEY+"&do=sendcode&phonenumber=";
    public static  String RETRY_LOGIN_WITH_SMS= Constants.WEB_SERVER + "/api/authentication.ashx?apikey="+API_KEY+"&do=sendretrycode&phonenumber=";
    public static  String VERIFY_LOGIN_WITH_SMS = Constants.WEB_SERVER + "/api/authentication.ashx?apikey="+API_KEY+"&do=verfiylogin&phonenumber=";
    public static  String SETTING = Constants.WEB_SERVER + "/api/shop.ashx?apikey="+API_KEY+"&do=settings";



    public static String SETTING_STYLE = "second";



























    /**
     * Set Company Name
     */
    public static final String SARAYE_JAVID = "Saraye Javid";
    public static final String MATISA = "matisa";
    public static final String ZEHNE_BARTAR = "Zehne Bartar";
    public static final String IRAN_FLY_SHOP = "فروشگاه ایران فلای شاپ";
    public static final String ABRISHAM = "abrisham";



	/*Application Settings*/
    public static String LOG_TAG ="****DEV ** DEBUG****";
    public static boolean DEBUG = false;

    /**
     * These key strings each equal their own identifier. A value written under one constant is
     * found again only when it is read with the same constant.
     */
    public static String SP_FILE_NAME_BASE = "sp_file_base";
    /**
     * FALSE and TRUE are text, not booleans. A stored flag matches them only by an exact,
     * case-sensitive string comparison against these upper-case spellings.
     */
    public static String FALSE ="FALSE";
    public static String TRUE ="TRUE";

    public static String SP_GROUPS = "SP_GROUPS";
    public static String SP_SHOPPING_CART = "SP_SHOPPING_CART";
    public static String SP_SHOPPING_CART_SIZE = "SP_SHOPPING_CART_SIZE";
    public static String SP_NEW_ITEMS_MAIN = "SP_NEW_ITEMS_MAIN";
    public static String SP_TOP_ITEMS_MAIN = "SP_TOP_ITEMS_MAIN";
    public static String SP_ARTICLES_MAIN = "SP_ARTICLES_MAIN";
    public static String SP_SPECIAL_OFFER = "SP_SPECIAL_OFFER";
    public static String IS_SPECIAL_OFFER = "IS_SPECIAL_OFFER";
    public static String IS_SPECIAL_OFFER_REMAINING = "IS_SPECIAL_OFFER_REMAINING";

    public static String IS_LOGGED_IN = "IS_LOGGED_IN";
    public static String USER_INFO = "USER_INFO";
    public static String USER_EMAIL = "USER_EMAIL";
    public static String USER_NAME = "USER_NAME";
    public static String DEVICE_ID = "DEVICE_ID";
    public static String USER_ID = "USER_ID";
    public static String USER_MEMBERSHIP_ID = "USER_MEMBERSHIP_ID";
    public static String LAST_NOTIFICATION_ID = "LAST_NOTIFICATION_ID";



    public static String PARENT_ID = "PARENT_ID";
    public static String TITLE = "TITLE";
    public static String MAX_NUMBER = "MAX_NUMBER";
    public static String HEADER_IMAGE = "HEADER_IMAGE";

    public static String LINK = "LINK";
    public static String POSITION = "POSITION";
    public static String FROM_SPLASH = "FROM_SPLASH";

    public static String TYPE = "TYPE";

    public static String IMAGE = "IMAGE";
    public static String NOTIFICATION_SERVICE_TAG = "NOTIFICATION_SERVICE_TAG";
    public static String IS_FROM_NOTIFICATION = "IS_FROM_NOTIFICATION";
    public static String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static String NOTIFICATION_STRING = "NOTIFICATION_STRING";
    public static String LIST_TYPE = "LIST_TYPE";
    public static String GROUP_ID = "GROUP_ID";
    public static String HOME_LIST_TYPE = "HOME_LIST_TYPE";

    public static String PRODUCT_ID = "PRODUCT_ID";
    public static String PRODUCT_LIST = "PRODUCT_LIST";
    public static String TECHNICAL_SPEC = "TECHNICAL_SPEC";

    public static String MODEL_JSON = "MODEL_JSON";


    public static final int VOLLEY_TIME_OUT = 25000;




    /**
     * Notification ID and interval
     */
    public static final int NOTIFICATION_ID = 900;
    public static int NOTIFICATION_CHECK_INTERVAL = 1800000;



    /**
     * Builds a new string in which every character that Character.isDigit accepts is replaced by
     * the chars entry at offset (char - '0'); all other characters are copied unchanged. For
     * example, "a1b2" becomes 'a', chars[1], 'b', chars[2]. Any exception is swallowed and the
     * argument is returned as given. This covers a null argument and a digit whose offset falls
     * outside the ten-entry table.
     */
    public static String persianNumbers(String string) {
        try{
            char[] chars = new char[] { '\u06F0', '\u06F1', '\u06F2', '\u06F3', '\u06F4', '\u06F5', '\u06F6', '\u06F7', '\u06F8', '\u06F9' };
            StringBuilder builder = new StringBuilder();

            for (int index = 0; index < string.length(); index++) {

                if (Character.isDigit(string.charAt(index))) {
                    builder.append(chars[string.charAt(index) - '0']);
                }else{
                    builder.append(string.charAt(index));
                }
            }
            // The argument is replaced only after the loop has finished. A failure part-way
            // through therefore returns the original text, never a half-converted one.
            string= builder.toString();

        }catch (Exception e){}
        return string;
    }


    public static int COUNT = 7;
    /**
     * Returns "" for null or empty input. Otherwise it parses the text as a double and formats it
     * with grouping and no fraction digits, so "1234567" gives "1,234,567". DecimalFormat rounds
     * half-even, so "2500.6" gives "2,501". Text that is not a number makes Double.valueOf throw
     * NumberFormatException to the caller.
     */
    public static String formatPrice(String priceStr){
        String returnVal="";
        if (priceStr!=null && ! priceStr.isEmpty()){
            // A fresh formatter is created on each call. The grouping size comes from the last
            // group in the pattern, so a separator appears every three digits however long the
            // number is. The symbols used follow the default locale.
            DecimalFormat decimalFormat =	new DecimalFormat("#,###,###");
            returnVal = decimalFormat.format(Double.valueOf(priceStr));

        }
        return returnVal;
    }


}
