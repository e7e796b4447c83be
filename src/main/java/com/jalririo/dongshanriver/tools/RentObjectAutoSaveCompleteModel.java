/*
 * Keeps one lazily created instance that relays a save-complete signal to one listener. A caller
 * registers with setListener, and each later complete() call runs that listener's saveComplete;
 * with no listener set, complete() does nothing.
 */
package com.jalririo.dongshanriver.tools;

public class RentObjectAutoSaveCompleteModel {
    //使用单例设计模式
    private static RentObjectAutoSaveCompleteModel mInstance;

    private OnRentObjectCrucialSaveCompleteListener mListener;//声明一个接口类成员变量

    //声明一个接口，该接口用来得到加载rentObject的状态
    public interface OnRentObjectCrucialSaveCompleteListener {
        void saveComplete();
    }

    public static RentObjectAutoSaveCompleteModel getInstance() {//第一步 实例化
        if (mInstance == null) {
            mInstance = new RentObjectAutoSaveCompleteModel();
        }
        return mInstance;
    }

    //第二步，设置监听器，当有人使用RentObjectAutoSaveCompleteModel类中的对象调用这个方法时，就会产生一个listener
    public void setListener(OnRentObjectCrucialSaveCompleteListener listener) {
        // Only one listener is held, so a later call replaces the earlier one, and passing null
        // makes complete() silent.
        mListener = listener;
    }

    //第三步，调用这个方法时，会调用notifyStateChange（）方法。
    public void complete() {
        if (mListener != null) {
            notifyStateChange();
        }
    }

    //第四步，当有信号来时，调用接口来通知调用者这个rent加载完成了！
    private void notifyStateChange() {
        mListener.saveComplete();
    }

}
