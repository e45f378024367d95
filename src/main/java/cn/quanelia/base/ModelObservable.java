/*
 * Holds one value for observers; setData stores silently, while notifyChange passes its argument
 * to the observers without storing it, so getData will not return that value unless setData is
 * also called.
 */
package cn.quanelia.base;

import java.util.Observable;

/**
 * A model holding one value. setData only stores; notifyChange tells the observers.
 */
public class ModelObservable extends Observable {

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void notifyChange(Object newData) {
		setChanged();
		notifyObservers(newData);
	}
}
