/*
 * Holds a row's root view and its group and child indexes, and can build itself by reflection.
 * newInstance returns the holder tagged on a recycled view, or creates one and calls
 * initViewWeight to inflate the layout, bind fields through BaseUtil.initViews and tag the root
 * view with the holder.
 */
package cn.quanelia.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.quanelia.base.ZWBo;
import cn.quanelia.base.util.BaseUtil;
import cn.quanelia.base.util.ZWLogger;

import java.lang.reflect.Constructor;

public class ZWExpandHolderBo extends ZWBo {

	View rootView;

	public int[] getPosition() {
		return position;
	}

	/**
	 * Index 0 is the group position and index 1 the child position.
	 */
	protected int[] position=new int[2];
	
	public View getRootView() {
		return rootView;
	}

	/**
	 * 构造Holder 对象。
	 * 
	 * @param ctx
	 * @param vClazz
	 *            Holder类型。
	 * @param layoutId
	 *            布局Id。
	 * @param convertView
	 * @param regex
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <HOLDER extends ZWExpandHolderBo> HOLDER newInstance(
			Context ctx, final Class<HOLDER> vClazz, Object invoker,
			int layoutId, View convertView, String regex) {
		ZWExpandHolderBo tab = null;
		// With no recycled view, a constructor taking the invoker's class is tried before a
		// no-argument one; the overload without an invoker passes null, so invoker.getClass()
		// throws and the no-argument path is taken.
		if (convertView == null) {
			// 实例化Tab。
			try {
				Constructor<HOLDER> delegate = vClazz
						.getDeclaredConstructor(invoker.getClass());
				delegate.setAccessible(true);
				tab = delegate.newInstance(invoker);
			} catch (Exception e1) {// 不适用内部類的方式去new一個ChildHolder
				ZWLogger.e(ZWExpandHolderBo.class, "Holder类 尝试不用内部类的方式");

				try {
					Constructor<HOLDER> delegate = vClazz
							.getDeclaredConstructor();
					delegate.setAccessible(true);
					tab = (ZWExpandHolderBo) delegate.newInstance();
				} catch (Exception ee) {
					ee.printStackTrace();
					ZWLogger.e(ZWExpandHolderBo.class, "Holder类 尝试外部类的构造方法，也找不到!");
				}
			}
			tab.initViewWeight(ctx, layoutId, convertView, regex);
		} else {
			// A recycled view returns the holder tagged on it by initViewWeight.
			tab = (ZWExpandHolderBo) convertView.getTag();
		}
		if (tab != null) {
			View rootView = tab.rootView;
		}
		return (HOLDER) tab;
	}
	/**
	 * 构造Holder 对象。
	 * 
	 * @param ctx
	 * @param vClazz
	 *            Holder类型。
	 * @param layoutId
	 *            布局Id。
	 * @param convertView
	 * @param regex
	 * @return
	 */
	public static <T extends ZWExpandHolderBo> T newInstance(
			Context ctx, final Class<T> vClazz,
			int layoutId, View convertView, String regex) {
		return newInstance(ctx, vClazz, null, layoutId, convertView, regex);
	}

	/**
	 * 构造View 对象。
	 * 
	 * @param ctx
	 * @param layoutId
	 * @param convertView
	 * @param regex
	 */
	void initViewWeight(Context ctx, int layoutId, View convertView, String regex) {
		// 加载布局。
		this.rootView = LayoutInflater.from(ctx).inflate(layoutId, null);
		// 反射属性。
		BaseUtil.initViews(ctx, this.rootView, this, regex);
		// 设置tag。
		this.rootView.setTag(this);
	}
}
