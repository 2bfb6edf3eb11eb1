package com.quamevan.so;

/**
 * Plugin contract with one method that returns the sum of two ints.
 */
public interface ITestPlugin {

    /**
     * 测试自定义插件添加接口方法
     * @param a 加数
     * @param b 被加数
     * @return 和
     */
    public int add(int a, int b);
}
