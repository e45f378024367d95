/*
 * Adapts an ordered map of group keys to child collections for an expandable list. The constructor
 * reads layout ids and id formats from the subclass's Controller annotation. getGroupView and
 * getChildView build a holder by reflection for each new row, bind its fields with
 * BaseUtil.initViews, tag the row with it, and pass it to the abstract optGroupView or
 * optChildView to fill. The notify methods find rows already on screen by the positions stored in
 * those tags, scanning the list view last passed to a get*View call, and redraw them in place.
 */
package cn.quanelia.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.inject.Injector;
import cn.quanelia.base.util.BaseUtil;
import cn.quanelia.base.util.ZWLogger;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.LinkedHashMap;

public abstract class ZWExpandBaseAdapter<SOURCE, CHILDSOURCE, CHILDHOLDER extends ZWExpandHolderBo, GROUPHOLDER extends ZWHolderBo> extends BaseExpandableListAdapter {

	protected Context ctx;

	/**
	 * Holders are created by reflection, first through a constructor taking this adapter (a
	 * non-static inner holder), then through a no-argument one.
	 */
	Class<CHILDHOLDER> childHolderClazz;
	Class<GROUPHOLDER> groupHolderClazz;

	private int groupLayoutId;
	private int childLayoutId;
	/**
	 * Id formats handed to BaseUtil.initViews when binding child and group holder fields.
	 */
	private String childRegex;
	private String groupRegex;
	protected LayoutInflater inflater;
	/**
	 * 数据源。
	 */
	protected LinkedHashMap<SOURCE, Collection<CHILDSOURCE>> dataSource;

	public void setDataSource(
			LinkedHashMap<SOURCE, Collection<CHILDSOURCE>> dataSource) {
		// The given map itself is kept, and a null map makes getGroupCount return zero.
		this.dataSource = dataSource;
		this.notifyDataSetChanged();
	}

	/**
	 * 返回数据。
	 * 
	 * @return 数据。
	 */
	public LinkedHashMap<SOURCE, Collection<CHILDSOURCE>> getDataSource() {
		return this.dataSource;
	}

	/**
	 * 构造扩展列表元素。
	 * 
	 * @param ctx
	 *            该元素的Context 就是Activity。
	 * @param childHolderClazz
	 *            该元素依赖的childHolder类。
	 * @param groupHolderClazz
	 *            该元素依赖的groupHolder类。
	 */
	public ZWExpandBaseAdapter(Context ctx,
			final Class<CHILDHOLDER> childHolderClazz,
			final Class<GROUPHOLDER> groupHolderClazz) {
		this(ctx, childHolderClazz, groupHolderClazz, null);
	}

	/**
	 * 构造扩展列表元素。
	 * 
	 * @param ctx
	 *            该元素的Context 就是Activity。
	 * @param childHolderClazz
	 *            该元素依赖的childHolder类。
	 * @param groupHolderClazz
	 *            该元素依赖的groupHolder类。
	 * @param dataSource
	 *            该元素使用的数据源。 数据类型：LinkedHashMap<SOURCE,
	 *            Collection<CHILDSOURCE>> 。
	 */
	public ZWExpandBaseAdapter(Context ctx,
			final Class<CHILDHOLDER> childHolderClazz,
			final Class<GROUPHOLDER> groupHolderClazz,
			LinkedHashMap<SOURCE, Collection<CHILDSOURCE>> dataSource) {
		// Injection runs before initData, so an overriding initData sees injected values.
		this.ctx = ctx;
		// 注入值。
		Injector.instance().injectValue(ctx, this);

		// 初始化数据源。
		if (dataSource == null) {
			// With no map passed, a subclass override of initData supplies one; the default
			// returns null, leaving the adapter empty.
			this.dataSource = initData();
		} else {
			this.dataSource = dataSource;
		}

		this.childHolderClazz = childHolderClazz;
		this.groupHolderClazz = groupHolderClazz;

		// 初始化Holder的布局参数。
		final Controller controller = this.getClass().getAnnotation(
				Controller.class);
		// Integer.MIN_VALUE for either layout id, or the NULL_VALUE marker for either id format,
		// counts as unset and aborts construction like a missing annotation.
		if (controller == null) {
			throw new ExceptionInInitializerError(
					"Adapter 请设置@ControllerExpand的layoutId和idFormat注解信息");
		} else {
			if (controller.childLayoutId() == Integer.MIN_VALUE
					|| controller.layoutId() == Integer.MIN_VALUE) {
				throw new ExceptionInInitializerError(
						"Adapter 请设置@ControllerExpand的layoutId信息");
			}

			if (controller.childIdFormat() == "NULL_VALUE"
					|| controller.idFormat() == "NULL_VALUE") {
				throw new ExceptionInInitializerError(
						"Adapter 请设置@ControllerExpand的idFormat信息");
			}
			this.groupLayoutId = controller.layoutId();
			this.childLayoutId = controller.childLayoutId();
			this.childRegex = controller.childIdFormat();
			this.groupRegex = controller.idFormat();
		}
	}

	/**
	 * 根据父层和子层索引返回子项目。
	 */
	@SuppressWarnings("unchecked")
	public CHILDSOURCE getChild(int groupPosition, int childPosition) {
		// Walks the keys in insertion order to the groupPosition-th one, then its collection to
		// the childPosition-th element; e.g. keys A,B with B mapped to [x,y], (1,1) returns y.
		// Out-of-range positions give null.
		if (this.dataSource != null) {
			int index = 0;
			for (SOURCE so : dataSource.keySet()) {
				if (groupPosition == index) {
					int childIndex = 0;
					for (CHILDSOURCE child : dataSource.get(so)) {
						if (childPosition == childIndex) {
							return child;
						}
						childIndex++;
					}
				}
				index++;
			}
		}
		return null;
	}

	/**
	 * 返回子项目数量。
	 */
	public int getChildrenCount(int groupPosition) {
		// A group mapped to null, or an index past the last group, counts as zero children.
		if (this.dataSource == null)
			return 0;
		int index = 0;
		for (SOURCE so : dataSource.keySet()) {
			if (groupPosition == index) {
				return dataSource.get(so) == null ? 0 : dataSource.get(so)
						.size();
			}
			index++;
		}
		return 0;
	}

	/**
	 * 根据父层索引返回父项目。
	 */
	public SOURCE getGroup(int groupPosition) {
		if (this.dataSource != null) {
			int index = 0;
			for (SOURCE so : dataSource.keySet()) {
				if (groupPosition == index) {
					return so;
				}
				index++;
			}
		}
		return null;
	}

	/**
	 * 返回父项目数量。
	 */
	public int getGroupCount() {
		if (this.dataSource == null)
			return 0;
		return dataSource.size();
	}

	/**
	 * Last non-null list view seen by getGroupView or getChildView; the notify methods scan its
	 * children, so a row must have been drawn first.
	 */
	ViewGroup parent;

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (parent != null) {
			this.parent = parent;
		}

		GROUPHOLDER holder = null;
		// Only a missing recycled view builds a new row; a recycled one already carries its holder
		// as the tag.
		if (convertView == null) {
			// 创建 GroupHolder。
			try {
				// A constructor whose single parameter is this adapter's runtime class is tried
				// first; on failure the no-argument one is tried, and if that fails too it is only
				// logged and holder stays null.
				Constructor<GROUPHOLDER> device = groupHolderClazz
						.getDeclaredConstructor(this.getClass());
				device.setAccessible(true);
				holder = device.newInstance(this);
			} catch (Exception e) {// 不适用内部類的方式去new一個GroupHolder
				ZWLogger.e(this, "GroupHolder类 尝试不用内部类的方式");

				try {
					Constructor<GROUPHOLDER> device = groupHolderClazz
							.getDeclaredConstructor();
					device.setAccessible(true);
					holder = device.newInstance();
				} catch (Exception ee) {
					ee.printStackTrace();
					ZWLogger.e(this, "GroupHolder类 尝试外部类的构造方法，也找不到!");
				}
			}

			if (this.inflater == null)
				this.inflater = LayoutInflater.from(ctx);

			// Inflated with no parent; the holder then gets this view as rootView and its fields
			// bound through the group id format.
			convertView = inflater.inflate(this.groupLayoutId, null);
			holder.rootView = convertView;
			BaseUtil.initViews(ctx, convertView, holder, groupRegex);
			// The tag lets recycled rows reuse the holder and lets the notify methods match a row
			// to its position.
			convertView.setTag(holder);

		} else {
			holder = (GROUPHOLDER) convertView.getTag();
		}

		// 得到当前父项目对象
		SOURCE so = getGroup(groupPosition);

		// Reset on every bind because recycled views move between positions.
		holder.position = groupPosition;

		optGroupView(holder, so, groupPosition);

		return convertView;
	}

	public abstract void optGroupView(GROUPHOLDER holder, SOURCE so,
			int groupPosition);

	/**
	 * Same flow as getGroupView, using the child holder class, child layout and child id format.
	 */
	@SuppressWarnings("unchecked")
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (parent != null) {
			this.parent = parent;
		}
		CHILDHOLDER holder = null;
		if (convertView == null) {
			// 如果convertView为空时，实例holder
			try {
				Constructor<CHILDHOLDER> delegate = childHolderClazz
						.getDeclaredConstructor(this.getClass());
				delegate.setAccessible(true);
				holder = delegate.newInstance(this);
			} catch (Exception e) {// 不适用内部類的方式去new一個ChildHolder
				ZWLogger.e(this, "ChildHolder类 尝试不用内部类的方式");

				try {
					Constructor<CHILDHOLDER> delegate = childHolderClazz
							.getDeclaredConstructor();
					delegate.setAccessible(true);
					holder = delegate.newInstance();
				} catch (Exception ee) {
					ee.printStackTrace();
					ZWLogger.e(this, "ChildHolder类 尝试外部类的构造方法，也找不到!");
				}
			}

			if (this.inflater == null)
				this.inflater = LayoutInflater.from(ctx);

			convertView = inflater.inflate(this.childLayoutId, null);
			holder.rootView = convertView;
			BaseUtil.initViews(ctx, convertView, holder, childRegex);

			convertView.setTag(holder);

		} else {
			holder = (CHILDHOLDER) convertView.getTag();
		}

		// 得到当前的子项目对象
		CHILDSOURCE uo = getChild(groupPosition, childPosition);

		// Index 0 holds the group and index 1 the child; the child notify methods match rows by
		// this pair.
		holder.position[0] = groupPosition;
		holder.position[1] = childPosition;
		optChildView(holder, uo, groupPosition, childPosition);

		return convertView;
	}

	public abstract void optChildView(CHILDHOLDER holder, CHILDSOURCE child,
			int groupPosition, int childPosition);

	/**
	 * 更新某个位置的子项目数据。
	 * 
	 * @param groupPosition
	 *            父层索引。
	 * @param childPosition
	 *            子层索引。
	 */
	public void notifyChildDataSetChanged(int groupPosition, int childPosition) {
		// Only negative indexes are rejected; a pair not shown on screen matches no row, so
		// nothing is redrawn.
		if (groupPosition < 0 || childPosition < 0)
			throw new IllegalArgumentException("更新的数据源位置不合法!");
		int count = parent.getChildCount();
		// Only the first visible row tagged with this exact pair is rebound, reusing its view
		// instead of refreshing the whole list.
		for (int i = 0; i < count; i++) {
			View v = parent.getChildAt(i);
			Object o = v.getTag();
			if (o != null
					&& o instanceof ZWExpandHolderBo
					&& ((ZWExpandHolderBo) o).position[0] == groupPosition
					&& ((ZWExpandHolderBo) o).position[1] == childPosition) {
				getChildView(groupPosition, childPosition, false, v, parent);
				return;
			}
		}

	}

	/**
	 * 更新父项目某个位置的数据。
	 * 
	 * @param position
	 *            父项目位置。
	 */
	public void notifyGroupDataSetChanged(int position) {
		if (position < 0)
			throw new IllegalArgumentException("更新的数据源位置不合法!");

		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = parent.getChildAt(i);
			Object o = v.getTag();
			if (o != null && o instanceof ZWHolderBo
					&& ((ZWHolderBo) o).position == position) {
				getGroupView(position, false, v, parent);
				return;
			}
		}

	}

	/**
	 * 更新某个数据子项目数据。
	 * 
	 * @param t
	 *            子项目对象。
	 */
	public void notifyChildDataSetChanged(CHILDSOURCE t) {
		if (t == null)
			throw new IllegalArgumentException("更新的数据源不能为空!");

		// Finds the first group whose collection holds an element equal to t and redraws it by
		// index; e.g. A mapped to [p], B to [q,t] gives (1,1). Groups mapped to null still advance
		// outIndex so indexes match getGroup.
		int outIndex = 0;
		for (SOURCE so : this.dataSource.keySet()) {
			// 外层
			int inIndex = 0;
			if (this.dataSource.get(so) == null) {
				outIndex++;
				continue;
			}
			for (CHILDSOURCE ui : this.dataSource.get(so)) {
				// 里層
				if (ui.equals(t)) {
					notifyChildDataSetChanged(outIndex, inIndex);
					return;
				}
				inIndex++;
			}
			outIndex++;
		}
	}

	/**
	 * 更新某个父项目数据。
	 * 
	 * @param t
	 *            父项目对象。
	 */
	public void notifyGroupDataSetChanged(SOURCE t) {
		if (t == null)
			throw new IllegalArgumentException("更新的数据源不能为空!");
		// Each key equal to t is redrawn by its index.
		int index = 0;
		for (SOURCE so : this.dataSource.keySet()) {
			// 父层
			if (so.equals(t)) {
				notifyGroupDataSetChanged(index);
			}
			index++;
		}
	}

	/**
	 * 初始化数据。
	 * 
	 * @return DataSource
	 */
	public LinkedHashMap<SOURCE, Collection<CHILDSOURCE>> initData() {
		return null;
	}

	/**
	 * 满足条件的子项进行更新。
	 * 
	 * @param rule
	 *            规则。
	 */
	public void notifyChildDataSetChanged(CustomRule<CHILDSOURCE> rule) {
		// Each visible child row whose current item, looked up again by its stored pair, satisfies
		// the rule is redrawn, not just the first.
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = parent.getChildAt(i);
			Object o = v.getTag();
			if (o != null && o instanceof ZWExpandHolderBo
					&& rule.ruleJudge(getChild(((ZWExpandHolderBo) o).position[0], ((ZWExpandHolderBo) o).position[1]))) {
				getChildView(((ZWExpandHolderBo) o).position[0], ((ZWExpandHolderBo) o).position[1], false, v, parent);
			}
		}
	}

	/**
	 * 满足条件的父项进行更新。
	 * 
	 * @param rule
	 *            规则。
	 */
	public void notifyGroupDataSetChanged(CustomRule<SOURCE> rule) {
		// Same as the child version, matching group rows by their single stored position.
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = parent.getChildAt(i);
			Object o = v.getTag();
			if (o != null && o instanceof ZWHolderBo
					&& rule.ruleJudge(getGroup(((ZWHolderBo) o).position))) {
				getGroupView(((ZWHolderBo) o).position, false, v, parent);
			}
		}
	}
}
