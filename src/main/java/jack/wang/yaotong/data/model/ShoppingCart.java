/*
 * Cart entry whose equality rests on id alone, which DataCache uses to find, replace and remove
 * items. toString shows the title of the linked goods when there are goods, and productName
 * otherwise.
 */
package jack.wang.yaotong.data.model;

import java.io.Serializable;

public class ShoppingCart implements Serializable {
    public String id;
    public String productName;
    public String price;
    public String total;
    public int count;
    public Goods goods;
    @Override
    public String toString() {//在适配器里的数据显示
        return goods != null ? goods.Title : productName;
    }

    @Override
    public boolean equals(Object o) {
        ShoppingCart that = (ShoppingCart) o;
        return this.id.equals(that.id);
    }
}
