package com.baidu.eduai.faststore.app;

/**
 * A fragment that wants the back key first; true when it used it.
 */
public interface IFragmentBackHandler {
    boolean onBackPressed();
}
