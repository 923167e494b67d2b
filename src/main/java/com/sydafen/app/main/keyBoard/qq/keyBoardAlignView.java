/*
 * Builds a white panel of rich-text formatting controls from a list layout. Three buttons toggle
 * bold, italic and underline, two buttons indent or outdent, and a two-row list expands one row at
 * a time to show a strip of font sizes or font colours. Every control reports its choice through
 * the RTToolbarListener stored by setToolbarListener, so that listener must be set before the user
 * touches anything. Tapping a row stores its position in selectedIndex and redraws the list, and
 * the adapter then shows the strip of only that row.
 */
package com.sydafen.app.main.keyBoard.qq;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydafen.app.R;
import com.onegravity.rteditor.effects.Effects;
import com.onegravity.rteditor.RTToolbarListener;

import java.util.ArrayList;

public class keyBoardAlignView extends RelativeLayout {

    protected Context context;

    protected View rootView;
    private ListView listView;
    private FontColorAdapter adapter;
    /**
     * Position of the one expanded row, or -1 when every row is collapsed; the item click listener
     * writes it and getView reads it.
     */
    private int selectedIndex = -1;


    /**
     * The listener for the toolbar effects
     */
    private RTToolbarListener toolbarListener;

    /**
     * Bold toggle state kept by this view; each click flips it and sends the new value with
     * Effects.BOLD.
     */
    private boolean boldEnabled = false;
    /**
     * The flag if italic has been turned on or off
     */
    private boolean italicEnabled  = false;
    /**
     * The flag if underline has been turned on or off
     */
    private boolean underlineEnabled = false;


    public keyBoardAlignView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // calls in setupViews can find the list and buttons, and the returned rootView is this
        // view itself.
        rootView = inflater.inflate(R.layout.listview_keyboard, this);

        setBackgroundColor(getResources().getColor(R.color.white));

        // Must run after the inflate above, because every lookup in setupViews needs the inflated
        // views.
        setupViews();
    }

    public keyBoardAlignView(Context context) {
        this(context, null);
    }

    protected void setupViews() {
        // Builds the two row labels in order: index 0 is the font row and index 1 is the colour
        // row, and getView relies on position 0 being font.
        ArrayList<String> options = new ArrayList<>();
        for(int i=0; i!=2; i++){
            if(i == 0){
                options.add("字体");
            }else{
                options.add("颜色");
            }
        }

        listView = (ListView) findViewById(R.id.listview_keyboard_list);
        adapter = new FontColorAdapter(context, options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());

        //加粗
        final ImageView boldBtn = (ImageView) findViewById(R.id.button_keyboard_bold);
        // Flips the flag, swaps the icon between its selected and normal drawable, and then sends
        // the new state, so the icon and the sent value always agree.
        boldBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                boldEnabled = !boldEnabled;
                if(boldEnabled){
                    boldBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.b_select_icon));
                }else{
                    boldBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.b_icon));
                }
                toolbarListener.onEffectSelected(Effects.BOLD, boldEnabled);
            }
        });

        //倾斜
        final ImageView italicBtn = (ImageView) findViewById(R.id.button_keyboard_ita);
        // Same toggle pattern as bold, using the italic drawables and Effects.ITALIC.
        italicBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                italicEnabled = !italicEnabled;
                if(italicEnabled){
                    italicBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.i_select_icon));
                }else{
                    italicBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.i_icon));
                }
                toolbarListener.onEffectSelected(Effects.ITALIC, italicEnabled);
            }
        });

        //下划线
        final ImageView underlineBtn = (ImageView) findViewById(R.id.button_keyboard_under);
        // Same toggle pattern as bold, using the underline drawables and Effects.UNDERLINE.
        underlineBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                underlineEnabled = !underlineEnabled;
                if(underlineEnabled){
                    underlineBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.under_select_icon));
                }else{
                    underlineBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.under_icon));
                }
                toolbarListener.onEffectSelected(Effects.UNDERLINE, underlineEnabled);
            }
        });

        //向左
        ImageView indentBtn = (ImageView) findViewById(R.id.button_keyboard_left);
        indentBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // Sends the negated leading margin from Helper.getLeadingMarging, so the
                // INDENTATION effect moves left by one margin step; the right button sends the
                // same value positive.
                toolbarListener.onEffectSelected(Effects.INDENTATION, -com.onegravity.rteditor.utils.Helper.getLeadingMarging());
            }
        });

        //向右
        ImageView outdentBtn = (ImageView) findViewById(R.id.button_keyboard_right);
        outdentBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                toolbarListener.onEffectSelected(Effects.INDENTATION, com.onegravity.rteditor.utils.Helper.getLeadingMarging());
            }
        });
    }


    /**
     * Every click and touch handler in this view calls this listener directly, so set it before
     * the panel becomes usable.
     */
    public void setToolbarListener(RTToolbarListener toolbarListener){
        this.toolbarListener = toolbarListener;
    }


    private class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            if(position == 4){
                return;
            }
            // Tapping the expanded row collapses it, and tapping any other row expands that row
            // instead; for example, with selectedIndex 0, tapping 1 gives 1 and tapping 1 again
            // gives -1. notifyDataSetChanged makes getView run again so the new visibility is
            // applied.
            selectedIndex = position != selectedIndex? position: -1;
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Supplies one row per label, and on first inflation fills each row with a horizontal strip of
     * choices wired to the toolbar listener.
     */
    private class FontColorAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> items;
        private NoOpClickListener noOpListener = new NoOpClickListener();

        public FontColorAdapter(Context context, ArrayList<String> items){
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount(){
            return items == null? 0: items.size();
        }

        @Override
        public Object getItem(int position){
            // Returns 0 rather than a label when there is no list; getView turns it into text with
            // String.valueOf.
            return items == null? 0: items.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            // The strip and its touch listener are built only when a fresh row view is inflated; a
            // reused convertView skips this block and keeps the strip it already has.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.listview_keyboard_item, parent, false);
                convertView.setTag(new ItemViewHolder(convertView));
                //点击选中字体大小
                final TextView rtxt = (TextView) convertView.findViewById(R.id.listview_keyboard_item_rtxt);
                if(position == 0){
                    //0 为字体
                    final LinearLayout fontsize_ll = (LinearLayout) convertView.findViewById(R.id.listview_keyboard_item_fontsize_ll);

                    // Ten sizes from 16 to 52 in steps of 4; each becomes a child whose label text
                    // the touch handler later parses back to an int.
                    int[] fontSizes = {16, 20, 24, 28, 32, 36, 40, 44, 48 , 52};

                    for(int i=0; i!=fontSizes.length; i++){
                        View item = inflater.inflate(R.layout.listview_keyboard_item_fontsize, null);
                        TextView align_tx = (TextView) item.findViewById(R.id.listview_keyboard_item_align_tx);
                        align_tx.setText(fontSizes[i]+"");
                        fontsize_ll.addView(item);
                    }

                    // Maps the touch x to a child by assuming equal-width children. For example, a
                    // 500 px strip with 10 children gives 50 px each, so x = 137 gives index 2,
                    // the "24" child. The width is divided as ints before it becomes a float, so a
                    // 505 px strip also gives 50.
                    fontsize_ll.setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View v, MotionEvent event){
                            int stripWidth = fontsize_ll.getWidth();
                            int childCount = fontsize_ll.getChildCount();
                            float childWidth = (stripWidth / childCount) * 1.0f;

                            int touchedIndex = (int) (event.getX(0) / childWidth);
                            View child = fontsize_ll.getChildAt(touchedIndex);
                            // getChildAt returns null for an index past the last child, such as a
                            // touch in leftover pixels to the right of 10 × 50, so those touches
                            // change nothing.
                            if(child != null){
                                TextView txt = (TextView) child.findViewById(R.id.listview_keyboard_item_align_tx);
                                rtxt.setText(txt.getText());
                                toolbarListener.onEffectSelected(Effects.FONTSIZE, Integer.parseInt(txt.getText().toString()));
                                // All children are cleared first and then only the touched one is
                                // painted grey, so exactly one size stays highlighted.
                                for(int i=0; i<childCount; i++){
                                    fontsize_ll.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                                }
                                fontsize_ll.getChildAt(touchedIndex).setBackgroundColor(Color.rgb(120, 120, 120));
                            }
                            return false;
                        }
                    });

                }else{
                    //1 为颜色
                    final LinearLayout fontcolor_ll = (LinearLayout) convertView.findViewById(R.id.listview_keyboard_item_fontsize_ll);

                    Resources res = keyBoardAlignView.this.getResources();
                    // Colour values come from a string array resource as hex text, parsed with
                    // radix 16 below.
                    String[] fontColors = res.getStringArray(R.array.rte_toolbar_fontcolorss_values);


                    for(int i=0; i!=fontColors.length; i++){
                        View item = inflater.inflate(R.layout.listview_keyboard_item_fontcolor, null);
                        TextView align_tx = (TextView) item.findViewById(R.id.listview_keyboard_item_color_tx);
                        // ORing with 0xff000000 sets the alpha byte to fully opaque, so a
                        // six-digit hex value turns into an opaque ARGB colour. The raw string is
                        // kept as the tag so the touch handler can rebuild the same colour.
                        align_tx.setBackgroundColor((0xff000000|Integer.parseInt(fontColors[i],16)));
                        align_tx.setTag(fontColors[i]);
                        fontcolor_ll.addView(item);
                    }

                    fontcolor_ll.setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View v, MotionEvent event){
                            int stripWidth = fontcolor_ll.getWidth();
                            int childCount = fontcolor_ll.getChildCount();
                            float childWidth = (stripWidth / childCount) * 1.0f;

                            int touchedIndex = (int) (event.getX(0) / childWidth);
                            View child = fontcolor_ll.getChildAt(touchedIndex);
                            if(child != null){
                                TextView txt = (TextView) child.findViewById(R.id.listview_keyboard_item_color_tx);
                                // Rebuilds the same opaque colour from the tag of the touched
                                // child; it is used both for the rtxt preview and for the
                                // FONTCOLOR effect.
                                int fontColors = (0xff000000 | Integer.parseInt(txt.getTag().toString(),16));
                                rtxt.setBackgroundColor(fontColors);
                                toolbarListener.onEffectSelected(Effects.FONTCOLOR, fontColors);
                                for(int i=0; i<childCount; i++){
                                    fontcolor_ll.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                                }
                                fontcolor_ll.getChildAt(touchedIndex).setBackgroundColor(Color.rgb(120, 120, 120));
                            }
                            return false;
                        }
                    });

                }
            }
            // Runs for new and reused rows alike, so label text and strip visibility always follow
            // the current selectedIndex after notifyDataSetChanged.
            if(convertView != null && convertView.getTag() instanceof ItemViewHolder){
                ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
                holder.label.setText(String.valueOf(getItem(position)));
                holder.scrollView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the label and scroll view of a row so getView does not search for them on every
         * bind.
         */
        private class ItemViewHolder{
            public View root;
            public TextView label;
            public View scrollView;

            public ItemViewHolder(View row){
                root = row;
                label = (TextView) root.findViewById(R.id.listview_keyboard_item_txt);
                scrollView = root.findViewById(R.id.keyboard_item_scrollview);
            }
        }

        private class NoOpClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // no-op
            }
        }
    }


}
