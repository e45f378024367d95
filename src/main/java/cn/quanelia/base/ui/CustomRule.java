/*
 * A caller-defined yes/no test on one value, through ruleJudge.
 */
package cn.quanelia.base.ui;

public interface CustomRule<T> {
	boolean ruleJudge(T t);
}
