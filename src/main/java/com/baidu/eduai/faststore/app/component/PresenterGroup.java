/*
 * Makes a presenter a node in a tree: it holds child presenters, passes page lifecycle calls down
 * to them, and routes activity results between the host FragmentActivity and the child that asked.
 * Each dispatchPage method runs the group's own callback first, then each child's in add order,
 * and records the new PageState. addChild and removeChild read that state to give a late child, or
 * a removed one, the callbacks it missed, so its lifecycle stays complete. A child's request code
 * is packed with its index from an IndexAllocator, and onDispatchActivityResult unpacks it. Adding
 * and removing must happen on the main looper thread.
 */
package com.baidu.eduai.faststore.app.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 组件组（继承自Presenter），形成树的结构，作为ViewGroup的管理者
 * <p>
 * 1. 包含子Presenter
 * 2. 添加/移除 子Presenter的能力
 * 3. 生命周期传递
 * 4. startActivityForResult分发
 * 5. 事件分发
 */

public abstract class PresenterGroup extends BasePresenter {

    /**
     * Bits 8 to 15 of a host request code carry the child index, so any request code given by a
     * child must leave them clear.
     */
    private static final int REQUEST_CODE_MASK = 0xFF_00;

    /**
     * Exclusive upper bound passed to the allocator, so child indexes run from 1 to 254.
     */
    private static final int REQUEST_CODE_MAX = 0xFF;

    private final List<BasePresenter> mChildren = new LinkedList<BasePresenter>();

    /**
     * Index 0 is never handed out, so a host code with zero high bits always belongs to this group
     * itself.
     */
    private final IndexAllocator<BasePresenter> mChildIndexes
            = new IndexAllocator<BasePresenter>();

    /**
     * Last lifecycle stage dispatched; it drives the catch-up and wind-down switches and blocks
     * add and remove after destroy.
     */
    private PageState mCurrentState = PageState.NONE;

    public PresenterGroup(Context context, Bundle args) {
        super(context);
        mArguments = args;
    }

    /**
     * 添加子Presenter
     *
     * @param child
     * @return 添加是否成功
     */
    public final boolean addChild(BasePresenter child, Bundle arg) {

        // Checked before anything else, so a call off the main thread throws even for a null
        // child.
        if (!runOnUIThread()) {
            throw new RuntimeException("添加child必须在UI线程!");
        }

        if (child == null) {
            throw new IllegalArgumentException("无法添加一个null的Presenter到父Presenter中!");
        }

        // A presenter can belong to only one parent; it must be removed from the old one first.
        if (child.getParent() != null) {
            throw new IllegalArgumentException(child + "已经添加到" + child.mParent + "中!");
        }

        //销毁完毕后，不能再添加
        if (mCurrentState == PageState.DESTROYED) {
            throw new IllegalStateException("页面已经销毁,不能够再往里边添加组件!!!");
        }

        // Parent and list entry are set before the lifecycle catch-up, so the child already sees
        // its parent inside those callbacks.
        child.setParent(this);

        //添加到孩子队列中
        mChildren.add(child);

        //组件添加时arg参数的传递：Presenter组件的添加一般会走这种流程，在Presenter添加的过程中，
        //会携带Bundle对象，该对象的需要通过参数的形式传递进来，这里塞到Presnenter内部，并
        //在onAdd等方法中回调出去
        child.mArguments = arg == null ? mArguments : arg;

        //添加生命周期传递
        dispatchLifeCycleWhenAdd(child);

        // Always true; every failure path throws instead.
        return true;
    }

    public final boolean addChild(BasePresenter child) {
        return addChild(child, null);
    }

    /**
     * 移除当前组件中的孩子
     *
     * @param child
     * @return
     */
    public final boolean removeChild(BasePresenter child) {

        if (!runOnUIThread()) {
            throw new RuntimeException("移除child必须在UI线程执行!");
        }

        //销毁完毕后，不能再移除
        if (mCurrentState == PageState.DESTROYED) {
            throw new IllegalStateException("页面已经销毁,已经没有任何组件了!!!");
        }

        boolean result = false;
        // A null child or a child of another group is ignored and yields false.
        if (child != null && child.getParent() == this) {
            result = mChildren.remove(child);
            if (result) {
                // Frees the child's request-code index, so a result that arrives later for its old
                // code finds no child and is dropped.
                mChildIndexes.removeIndex(child);
                dispatchLiftCycleWhenRemove(child);
            }
            // The parent is cleared even when the list did not hold the child, so it can be added
            // to a group again.
            child.setParent(null);
        }
        return result;
    }

    /**
     * The group's own requests reach the host unchanged, so a code with bits 8 to 15 set would
     * come back routed to a child instead of to this group.
     */
    @Override
    protected final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        ((FragmentActivity) mContext).startActivityForResult(intent, requestCode, options);
    }

    final void startActivityForChild(Intent intent, int requestCode, Bundle options, BasePresenter child) {
        if (intent == null || child == null) {
            return;
        }

        // -1 is passed through untouched; the activity then delivers no result, so no index is
        // spent.
        if (requestCode == -1) {
            ((FragmentActivity) mContext).startActivityForResult(intent, requestCode, options);
        } else {
            //Presenter组件分发外层Activity回传数据
            int hostRequestCode = hostRequestCodeForChild(child, requestCode);
            ((FragmentActivity) mContext).startActivityForResult(intent, hostRequestCode, options);
        }
    }

    /**
     * 组件的整形请求码转化为宿主的整形请求码
     *
     * @param child
     * @param requestCode
     * @return
     */
    int hostRequestCodeForChild(BasePresenter child, int requestCode) {
        if (requestCode != -1) {

            if ((REQUEST_CODE_MASK & requestCode) != 0) {
                throw new RuntimeException("request code 必须在0到255之间");
            }

            // Allocation is lazy: a child gets an index only the first time it starts an activity
            // for a result, and keeps it until it is removed or collected.
            int index = mChildIndexes.allocateIndex(child, 1, REQUEST_CODE_MAX);

            //allocate code must be greater than 0
            if (index <= 0) {
                throw new RuntimeException("子Presenter已经超过容量,请审核自己的代码!");
            }

            //转化为宿主请求码（高8位为索引Index，低8位为请求码）
            requestCode = requestCode | (index << 8);
        }
        // Example: child index 3 with request 5 gives 5 | (3 << 8) = 773 (0x0305); -1 comes back
        // unchanged.
        return requestCode;
    }

    /**
     * 回调分发,完成从宿主到子视图的IO
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public final void onDispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Zero high bits means the group itself started the request.
        if ((requestCode & REQUEST_CODE_MASK) == 0) {
            onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Reverses the packing: for 773, 773 & 0xFF00 = 768 and 768 >> 8 = 3, so child 3 receives
        // 773 & 0xFF = 5.
        int index = (requestCode & REQUEST_CODE_MASK) >> 8;

        BasePresenter child = mChildIndexes.findByIndex(index);
        // Results for a removed or collected child are dropped without a callback.
        if (child != null) {
            child.onActivityResult(requestCode & ~REQUEST_CODE_MASK, resultCode, data);
        }
    }

    /**
     * onAdd
     */
    public final void dispatchPageCreate() {

        //自己先执行
        onAdd(mArguments);

        //child调用Create
        int size = mChildren != null ? mChildren.size() : 0;
        BasePresenter relativePresenter;
        for (int index = 0; index < size; index++) {
            relativePresenter = mChildren.get(index);
            //注意，此处传递的是每个孩子组件自身的arguments
            relativePresenter.onAdd(relativePresenter.mArguments);
        }

        // Children added before this point were in NONE and got no callbacks from addChild, so the
        // loop above is what gives them onAdd; later children are caught up by
        // dispatchLifeCycleWhenAdd.
        mCurrentState = PageState.CREATED;
    }

    /**
     * 页面开始
     */
    public final void dispatchPageStart() {

        onPageStart();

        // size is read after the group's own callback, so a child it adds there also gets this
        // callback from the loop; a child added from another child's callback lies past size and
        // stays one stage behind.
        int size = mChildren != null ? mChildren.size() : 0;
        BasePresenter relativePresenter;
        for (int index = 0; index < size; index++) {
            relativePresenter = mChildren.get(index);
            relativePresenter.onPageStart();
        }

        mCurrentState = PageState.STARTED;
    }

    /**
     * Page 开始可见
     */
    public final void dispatchPageResume() {
        onPageResume();

        int size = mChildren != null ? mChildren.size() : 0;
        BasePresenter relativePresenter;
        for (int index = 0; index < size; index++) {
            relativePresenter = mChildren.get(index);
            relativePresenter.onPageResume();
        }

        mCurrentState = PageState.RESUMED;
    }

    /**
     * Page 结束可见
     */
    public final void dispatchPagePause() {
        onPagePause();
        int size = mChildren != null ? mChildren.size() : 0;
        BasePresenter relativePresenter;
        for (int index = 0; index < size; index++) {
            relativePresenter = mChildren.get(index);
            relativePresenter.onPagePause();
        }

        mCurrentState = PageState.PAUSED;
    }

    /**
     * Page 结束
     */
    public final void dispatchPageStop() {
        onPageStop();
        int size = mChildren != null ? mChildren.size() : 0;
        BasePresenter relativePresenter;
        for (int index = 0; index < size; index++) {
            relativePresenter = mChildren.get(index);
            relativePresenter.onPageStop();
        }

        mCurrentState = PageState.STOPPED;
    }

    /**
     * 被移除 <code>被动调用</code>
     */
    public final void dispatchPageDestroy() {

        // The group's onRemove runs before its children are torn down.
        onRemove();

        int size = mChildren != null ? mChildren.size() : 0;
        BasePresenter relativePresenter;
        // Walks backward because removeChild shrinks the list; each child gets the wind-down it
        // still lacks, e.g. from RESUMED it gets onPagePause, onPageStop, then onRemove.
        for (int index = size - 1; index >= 0; index--) {
            relativePresenter = mChildren.get(index);
            removeChild(relativePresenter);
        }

        // Set only after the loop, because removeChild throws once the state is DESTROYED;
        // removeChild also checks the thread, so this method must run on the main thread.
        mCurrentState = PageState.DESTROYED;
    }

    /**
     * 页面可见，用于埋点，上报场景
     */
    public final void dispatchOnPageShow() {

        // Show and hide leave mCurrentState as it was, so a child added later is not told whether
        // the page is visible.
        onPageShow();

        int size = mChildren != null ? mChildren.size() : 0;
        BasePresenter relativePresenter;
        for (int index = 0; index < size; index++) {
            relativePresenter = mChildren.get(index);
            relativePresenter.onPageShow();
        }
    }

    /**
     * 页面不可见，用于埋点，上报场景
     */
    public final void dispatchOnPageHide() {

        onPageHide();

        int size = mChildren != null ? mChildren.size() : 0;
        BasePresenter relativePresenter;
        for (int index = 0; index < size; index++) {
            relativePresenter = mChildren.get(index);
            relativePresenter.onPageHide();
        }
    }

    /**
     * True only on the main looper's thread.
     */
    protected boolean runOnUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void dispatchLifeCycleWhenAdd(BasePresenter child) {
        /*
        1. 页面已经销毁，页面生命周期不完整
        2. 页面当前刚开始创建，最基本的生命周期是完整的初始化好的
         */

        Bundle args = child.mArguments;
        // Replays in order every callback from onAdd up to the group's current stage; in NONE the
        // child waits for dispatchPageCreate, and DESTROYED never gets here because addChild
        // throws first.
        switch (mCurrentState) {
            case CREATED:
                child.onAdd(args);
                break;
            case STARTED:
                child.onAdd(args);
                child.onPageStart();
                break;
            case RESUMED:
                child.onAdd(args);
                child.onPageStart();
                child.onPageResume();
                break;
            case PAUSED:
                child.onAdd(args);
                child.onPageStart();
                child.onPageResume();
                child.onPagePause();
                break;
            case STOPPED:
                child.onAdd(args);
                child.onPageStart();
                child.onPageResume();
                child.onPagePause();
                child.onPageStop();
                break;
            default:
                break;
        }
    }

    /**
     * 组件移除的时候，做好异常保护，补全基本的生命周期，如onAdd，onRemove等，用户就能做好相应的数据清理工作，避免发生内存泄漏
     *
     * @param child
     */
    private void dispatchLiftCycleWhenRemove(BasePresenter child) {
        /*
        前提：页面当前还有着其他组件，组件生命周期完整（除了Remove外）
        1. 页面在看得见摸得着的时候，保护好onPagePause和onPageStop
        2. 页面不可见消失的时候，保护好onPauseStop
         */

        switch (mCurrentState) {
            // Runs the steps left through STOPPED and then onRemove, so from any stage CREATED to
            // STOPPED the child ends with onRemove; NONE gives it no callbacks.
            case CREATED:
                child.onPageStart();
                child.onPageResume();
                child.onPagePause();
                child.onPageStop();
                child.onRemove();
                break;
            case STARTED:
                child.onPageResume();
                child.onPagePause();
                child.onPageStop();
                child.onRemove();
                break;
            case RESUMED:
                child.onPagePause();
                child.onPageStop();
                child.onRemove();
                break;
            case PAUSED:
                child.onPageStop();
                child.onRemove();
                //这里做了异常保护，补全onPageStop
                break;
            case STOPPED:
                child.onRemove();
                break;
            default:
                break;
        }
    }

    /**
     * Stages in the order the dispatch methods move through them; the add and remove switches
     * depend on this order.
     */
    enum PageState {
        NONE,
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }
}
