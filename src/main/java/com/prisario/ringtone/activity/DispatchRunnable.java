/*
 * Runs an action chosen by type. Type 0 treats the target as an ActivityCallback and dismisses the
 * loading view of its SelectVideoActivity. Any other type sends the target WelcomeActivity to the
 * main screen.
 */
package com.prisario.ringtone.activity;

final class DispatchRunnable implements Runnable {
    public final int type;
    final Object target;

    public DispatchRunnable(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                SelectVideoActivity.dismissLoading((SelectVideoActivity) ((ActivityCallback) obj).activity);
                return;
            default:
                WelcomeActivity.goToMain((WelcomeActivity) obj);
                return;
        }
    }
}
