/*
 * Implements ITestPlugin.add as plain int addition; overflow wraps around silently.
 */
package com.quamevan.so;

public class TestPlugin implements ITestPlugin {
    @Override
    public int add(int a, int b) {
        return a + b;
    }
}
