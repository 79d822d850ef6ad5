/*
 * Switches a board view between its selected and unselected states.
 */
package com.baidu.eduai.faststore.markpanel.mark.imark;

public interface IBoardViewSelect {
    //选中
    void select();
    //未选中
    void unSelect();
}
