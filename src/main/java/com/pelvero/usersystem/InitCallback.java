/*
 * Reports the outcome of one channel SDK initialization attempt started by
 * UserSystem.initJunhaiSDK.
 */
package com.pelvero.usersystem;

interface InitCallback {
    void onSuccess();
    void onFailed();
}
