/*
 * Supplies 18 numbered level cells for a grid, giving levels above openMAX the b_d background and
 * the rest b_b. getView reuses TextViews: a new one gets its 50dp square size, text style and
 * shadow once. The background and label are set on every call, because a reused view may have
 * shown another position. For example, with openMAX 3, positions 0–2 show 1–3 on b_b and position
 * 3 shows 4 on b_d.
 */
package com.valbevex.labirint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LevelAdapter extends BaseAdapter {
    private Context mContext;
    private int openMAX = 1;

    public LevelAdapter(Context c, int openMAXLevel) 
    {
        mContext = c;
        openMAX = openMAXLevel;
    }

    /**
     * Fixed at 18, the same cap GameView puts on currentLevel.
     */
    public int getCount() 
    {
        return 18;
    }

    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView txtView;
        if (convertView == null) 
        {
        	txtView = new TextView(mContext);
        	txtView.setLayoutParams(new AbsListView.LayoutParams((int) util.convertDpToPixel(50), (int) util.convertDpToPixel(50)));
        	txtView.setPadding(5, 5, 5, 5);
        	txtView.setTextSize(20);
        	txtView.setShadowLayer(util.convertDpToPixel(4), util.convertDpToPixel(2), util.convertDpToPixel(2), Color.BLACK);
        	txtView.setTypeface(Typeface.DEFAULT_BOLD);
        	txtView.setBackgroundResource(R.drawable.b_b);
        	
        }
        else 
        {
        	txtView = (TextView) convertView;
        }

        if((position+1) > openMAX)
        	txtView.setBackgroundResource(R.drawable.b_d);
        else
        	txtView.setBackgroundResource(R.drawable.b_b);
        
        txtView.setText(String.valueOf(position+1));
    	       
        return txtView;
    }

}
