/*
 * Three strings, a title, an image and a description, used for sharing.
 */
package jack.wang.yaotong.data.model;

public class ShareInfo {
    public String shareTitle;
    public String shareImage;
    public String description;
}
