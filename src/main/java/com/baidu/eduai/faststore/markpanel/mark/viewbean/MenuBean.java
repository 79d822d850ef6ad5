/*
 * Holds one menu entry as an int id paired with an int resource value, both changeable through
 * plain getters and setters, with no checks or other logic.
 */
package com.baidu.eduai.faststore.markpanel.mark.viewbean;

public class MenuBean {

    private int menuId;
    private int menuResource;

    public MenuBean(int menuId, int menuResource) {
        this.menuId = menuId;
        this.menuResource = menuResource;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public int getMenuResource() {
        return menuResource;
    }

    public void setMenuResource(int menuResource) {
        this.menuResource = menuResource;
    }
}
