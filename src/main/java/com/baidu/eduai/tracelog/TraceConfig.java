/*
 * Callback interfaces that let the host app supply user and organization values. TraceLog calls
 * the uid, org id and category providers on every trace.
 */
package com.baidu.eduai.tracelog;

public class TraceConfig {

    /**
     * 用户uid
     */

    public interface IGetUid {
        String getUid();
    }


    /**
     * 多组织的Id
     */

    public interface IGetOrgId {
        String getOrgId();
    }


    /**
     * 用户学年学期
     */

    public interface IGetUserPhase {
        String getUserPhase();
    }


    /**
     * 用户类别
     */

    public interface IGetUserCategory {
        int getUserCategory();
    }
}
