/*
 * Process-wide static session state; descImagePaths refers to the same list object as pictures, so
 * edits through either name show in both.
 */
package cyrobex.com.project.utils;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.mvp.model.UserBean;

/**
 * @Description: 数据缓存
 */
public class CurrentUserHolder {

    public static String token = "";
    public static UserBean user;

    public static List<String> pictures = new ArrayList<>();
    public static List<String> descImagePaths = pictures;
}
