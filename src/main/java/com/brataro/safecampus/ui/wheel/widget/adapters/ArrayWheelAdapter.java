package com.brataro.safecampus.ui.wheel.widget.adapters;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * 
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items
    private T items[];

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        
        this.items = items;
    }

    /**
     * Constructor without items
     * @param context the current context
     */
    public ArrayWheelAdapter(Context context) {
        super(context);
        this.items = (T[]) new Object[0];
    }
    
    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes return null rather than throwing. CharSequence items are returned
        // as they are, so any styling is kept. Other items use toString().
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The count comes straight from the array passed to the constructor.
        return items.length;
    }
}
