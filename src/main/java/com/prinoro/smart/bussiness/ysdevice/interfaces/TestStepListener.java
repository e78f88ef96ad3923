/*
 * Receives the number of each step a test reaches.
 */
package com.prinoro.smart.bussiness.ysdevice.interfaces;

public interface TestStepListener {

    /**
     * 测试步骤回调
     * 
     * @param step
     */
    abstract void onStep(int step);

}
