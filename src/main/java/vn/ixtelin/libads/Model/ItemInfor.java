/*
 * Holds one advertising entry parsed from the server reply: icon, name, video and game links,
 * type, action and package name, all kept as strings. Apart from the accessors that store or
 * return one field each, only getBonus derives a value, parsing the reward number from the action
 * text.
 */
package vn.ixtelin.libads.Model;

import java.io.Serializable;

public class ItemInfor implements Serializable {

    private String icon;
    private String name;
    private String link_video;
    private String link;
    private String type;
    private String action;
    private String package_name;


    public ItemInfor() {

    }

    /**
     * This leaves action null, so getBonus must not run on such an item until setAction is called.
     */
    public ItemInfor(String icon, String name_game) {
        this.icon = icon;
        this.name = name_game;
    }

    public void setPackageName(String package_name) {
        this.package_name = package_name;
    }

    public String getPackageName() {
        return this.package_name;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return this.action;
    }

    /** The N of an action "prefix-N"; an empty action has no bonus. */
    public int getBonus() {
        return action.equals("") ? 0 : Integer.parseInt(action.split("-")[1]);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public String getIconUrl() {
        return icon;
    }

    public void setIconUrl(String url_img) {
        this.icon = url_img;
    }

    public String getNameGame() {
        return name;
    }

    public void setNameGame(String name_game) {
        this.name = name_game;
    }

    public void setVideoUrl(String link) {
        this.link_video =link;
    }

    public String getLinkVideo() {
        return link_video;
    }

    public void setLinkGame(String link) {
        this.link =link;
    }

    public String getLinkGame() {
        return link;
    }

}
