/*
 * Empty abstract base type that store classes such as GlobalInfoStore extend.
 */
package com.baidu.eduai.faststore.app.store;

public abstract class BaseStore {

}
