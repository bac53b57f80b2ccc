package jt.classic.system.init;

/**
 * 初始化步骤的基类。
 */
public abstract class AbstractInitializtion implements Initializtion {
}
