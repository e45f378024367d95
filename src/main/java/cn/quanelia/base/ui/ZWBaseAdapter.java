/*
 * ListView adapter base: the subclass's @Controller supplies the row layout and id format, and the
 * subclass binds each row in optView. getView inflates a row once, builds a holder of holderClazz,
 * fills its view fields and keeps it as the view's tag, then reuses both when the row is recycled.
 * The data list is shared with the caller where possible and copied only when it must change size
 * and cannot.
 */
package cn.quanelia.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.inject.Injector;
import cn.quanelia.base.util.BaseUtil;
import cn.quanelia.base.util.ZWLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter whose rows use the @Controller layoutId; the holder's view fields are found by
 * the @Controller idFormat.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ZWBaseAdapter extends BaseAdapter {

	protected Context ctx;

	protected List dataSource;

	protected LayoutInflater inflater;

	Class<? extends ZWHolderBo> holderClazz;

	private int layoutId;
	private String regex;

	public ZWBaseAdapter(Context ctx, Class<? extends ZWHolderBo> holderClazz, List<?> dataSource) {
		this.ctx = ctx;
		Injector.instance().injectValue(ctx, this);
		// A null list becomes an empty ArrayList, so getCount returns 0.
		this.dataSource = dataSource == null ? new ArrayList() : dataSource;
		this.holderClazz = holderClazz;
		Controller controller = this.getClass().getAnnotation(Controller.class);
		// Checked at construction, so a missing annotation fails at once rather than on the first
		// row.
		if (controller == null || controller.layoutId() == Integer.MIN_VALUE) {
			throw new ExceptionInInitializerError("Adapter 请设置@Controller的layoutId和idFormat注解信息");
		}
		this.layoutId = controller.layoutId();
		this.regex = controller.idFormat();
	}

	public abstract void optView(ZWHolderBo holder, Object bean, int position);

	@Override
	public int getCount() {
		return dataSource.size();
	}

	/**
	 * null for a position past the data.
	 */
	@Override
	public Object getItem(int position) {
		return position >= 0 && position < dataSource.size() ? dataSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZWHolderBo holder;
		if (convertView == null) {
			// Only a fresh row view gets a new holder and view lookup; a recycled row reuses the
			// holder in its tag.
			holder = newHolder();
			// The inflater is created on first need and kept.
			if (this.inflater == null)
				this.inflater = LayoutInflater.from(ctx);
			// Inflated with the parent for layout params but not attached, as an adapter row must
			// be.
			convertView = inflater.inflate(this.layoutId, parent, false);
			holder.rootView = convertView;
			BaseUtil.initViews(ctx, convertView, holder, regex);
			convertView.setTag(holder);
		} else {
			holder = (ZWHolderBo) convertView.getTag();
		}
		// position is refreshed on every bind, since a recycled holder still carries its previous
		// row's.
		holder.position = position;
		// For a position past the data the bean is null.
		optView(holder, getItem(position), position);
		return convertView;
	}

	/**
	 * An inner holder class is built with this adapter as its outer instance, any other with its
	 * no-arg constructor.
	 */
	private ZWHolderBo newHolder() {
		try {
			for (Constructor<?> c : holderClazz.getDeclaredConstructors()) {
				Class<?>[] types = c.getParameterTypes();
				// A non-static inner holder's constructor takes the adapter as its one parameter,
				// which this instance matches.
				if (types.length == 1 && types[0].isInstance(this)) {
					c.setAccessible(true);
					return (ZWHolderBo) c.newInstance(this);
				}
			}
			Constructor<? extends ZWHolderBo> c = holderClazz.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			// Having no usable constructor is fatal: it is logged and rethrown as
			// IllegalStateException.
			ZWLogger.e(this, "Holder类 找不到构造方法!");
			throw new IllegalStateException(e);
		}
	}

	public List getDataSource() {
		return dataSource;
	}

	/**
	 * Replaces the list by the one given (not a copy of it).
	 */
	public void setData(Collection<?> data) {
		// Example: a Set is copied into a new ArrayList, while a List is kept as given.
		this.dataSource = data == null ? new ArrayList() : data instanceof List ? (List) data : new ArrayList(data);
		notifyDataSetChanged();
	}

	public void addData(Collection<?> data) {
		// A null collection adds nothing but still refreshes the list view.
		if (data != null)
			mutable().addAll(data);
		notifyDataSetChanged();
	}

	public void addData(Object item) {
		mutable().add(item);
		notifyDataSetChanged();
	}

	public void clearData() {
		mutable().clear();
		notifyDataSetChanged();
	}

	/**
	 * The data list, copied first when it cannot grow (e.g. Arrays.asList).
	 */
	private List mutable() {
		// An ArrayList or LinkedList from the caller is changed in place; any other list, such as
		// one from Arrays.asList, is copied first, after which the caller's list is no longer
		// shared.
		if (!(dataSource instanceof ArrayList) && !(dataSource instanceof java.util.LinkedList))
			dataSource = new ArrayList(dataSource);
		return dataSource;
	}
}
