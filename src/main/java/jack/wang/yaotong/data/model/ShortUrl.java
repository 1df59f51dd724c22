/*
 * Holds a single url string.
 */
package jack.wang.yaotong.data.model;

public class ShortUrl {
    public String url;
}
