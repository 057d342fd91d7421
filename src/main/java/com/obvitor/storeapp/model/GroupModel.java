/*
 * Describes one product group and looks groups up in a stored list. Each static lookup uses
 * fastjson to re-parse the whole JSON array that Snippets.getSP returns for Constants.SP_GROUPS,
 * then scans it linearly. Results therefore reflect whatever was last stored under that key, and
 * nothing is cached between calls. Groups form a tree through parentId: getGroupListByParentId
 * returns a group's direct children, and groupHasSubgroup tells whether any exist.
 */
package com.obvitor.storeapp.model;

import com.alibaba.fastjson.JSON;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import java.util.ArrayList;
import java.util.List;

public class GroupModel {

    /**
     * parentId holds the id of the enclosing group; the static lookups compare against it, not id,
     * to find children.
     */
    int id, parentId;
    String title, desc, image, link, tumbnail;
    int kalaCount;
    List<TagModel> tags;
    boolean hasSlider;

    public boolean isHasSlider() {
        return hasSlider;
    }

    public void setHasSlider(boolean hasSlider) {
        this.hasSlider = hasSlider;
    }

    /**
     * Returns the first group whose id equals the argument, or null when none matches or when
     * parsing the stored array throws.
     */
    public static GroupModel findGroupById(int id) {
        List<GroupModel> groups;
        try {
            groups = JSON.parseArray(Snippets.getSP(Constants.SP_GROUPS), GroupModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        GroupModel resultGroup = null;
        // The loop breaks on the first match, so if ids repeat, the earliest entry in the stored
        // array wins.
        for (GroupModel group : groups) {
            if (group.getId() == id) {
                resultGroup = group;
                break;
            }
        }
        return resultGroup;
    }

    /**
     * Collects direct children into a new list in stored order. The list is empty when no group
     * has this parent, but the method returns null when parsing throws, so callers must handle
     * both cases.
     */
    public static List<GroupModel> getGroupListByParentId(int parentId) {
        List<GroupModel> temModelList = new ArrayList<>();
        List<GroupModel> groups;
        try {
            groups = JSON.parseArray(Snippets.getSP(Constants.SP_GROUPS), GroupModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        for (GroupModel group : groups) {
            if (group.getParentId() == parentId) {
                temModelList.add(group);
            }
        }
        return temModelList;
    }

    /**
     * True when at least one stored group names groupsId as its parent; false when none does or
     * when parsing throws.
     */
    public static boolean groupHasSubgroup(int groupsId) {
        boolean result = false;
        List<GroupModel> groups;
        try {
            groups = JSON.parseArray(Snippets.getSP(Constants.SP_GROUPS), GroupModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        for (GroupModel group : groups) {
            if (group.getParentId() == groupsId) {
                result = true;
            }
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The space-to-%20 rewrite is written back into the field, so later calls have nothing left to
     * replace. The server address is then prefixed, e.g. "a b.jpg" becomes Constants.WEB_SERVER +
     * "a%20b.jpg".
     */
    public String getImage() {
        if (image != null) {
            image = image.replace(" ", "%20");
        }
        return Constants.WEB_SERVER + image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getKalaCount() {
        return kalaCount;
    }

    public void setKalaCount(int kalaCount) {
        this.kalaCount = kalaCount;
    }

    public String getTumbnail() {
        return tumbnail;
    }

    public void setTumbnail(String tumbnail) {
        this.tumbnail = tumbnail;
    }

    public List<TagModel> getTags() {
        return tags;
    }

    public void setTags(List<TagModel> tags) {
        this.tags = tags;
    }
}
