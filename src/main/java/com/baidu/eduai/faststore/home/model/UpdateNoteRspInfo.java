/*
 * Serializable type with no fields; parsing any JSON into it keeps nothing.
 */
package com.baidu.eduai.faststore.home.model;

import java.io.Serializable;

public class UpdateNoteRspInfo implements Serializable {
    //no data
}
