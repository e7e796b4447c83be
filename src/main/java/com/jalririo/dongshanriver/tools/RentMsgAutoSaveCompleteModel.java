/*
 * Relays a save-complete event to one registered listener through a lazily created shared
 * instance. Setting a new listener replaces the old one.
 */
package com.jalririo.dongshanriver.tools;

public class RentMsgAutoSaveCompleteModel {
    private static RentMsgAutoSaveCompleteModel mInstance;

    public RentMsgAutoSaveCompleteModel() {
    }

    private OnRentMsgSaveCompleteListener mListener = null;

    /**
     * The constructor is public, so instances made directly keep their own listener apart from the
     * shared one.
     */
    public static RentMsgAutoSaveCompleteModel getInstance() {
        if (mInstance == null) {
            mInstance = new RentMsgAutoSaveCompleteModel();
        }
        return mInstance;
    }


    public void setListener(OnRentMsgSaveCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing when no listener is set, so a completion that comes before registration is
     * lost.
     */
    public void complete() {

        if (mListener != null) {
            notifyStateChange();
        }
    }

    private void notifyStateChange() {
        mListener.saveComplete();
    }

    public interface OnRentMsgSaveCompleteListener {
        public void saveComplete();
    }
}
