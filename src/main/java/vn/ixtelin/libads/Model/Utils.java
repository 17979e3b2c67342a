/*
 * Shared constants for the API endpoints and request query parts, plus two mutable static
 * settings.
 */
package vn.ixtelin.libads.Model;

public class Utils {

    public static boolean  isTest =false;//trạng thái test
    public static  int RUBY =90;


    //================Thay đổi đường dẫn===========
    public static final String DOMAIN = "http://api-main.example";
    public static final String DOMAIN_TEST = "http://api-staging.example:9091";
    /**
     * Ends in '?', so GAME_ID, which has no leading '&', goes first and the other parameter
     * prefixes follow it.
     */
    public static final String API_GET_LIST_GUI = "/api/get-advertising/v1?";
    public static final String API_SEND_INSTALLED_TEST ="http://api-staging.example:9091" +"/api/install-log/v1";
    public static final String API_SEND_INSTALLED_OK =DOMAIN +"/api/install-log/v1";

    public static final String API_SEND_VIDEO_OK=DOMAIN+"/api/view-video-log/v1";
    public static final String API_SEND_VIDEO_TEST =DOMAIN_TEST+"/api/view-video-log/v1";
    public static final String GAME_ID ="game_id=";
    public static final String LOCATION ="&location=";
    public static final String OS ="&os=";
    public static final String MAP="&map=";
    public static final String CLIENT_ID = "&client_id=";

}
