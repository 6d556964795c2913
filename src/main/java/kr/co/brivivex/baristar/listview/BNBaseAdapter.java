/*
 * List adapter that keeps its items in a list and inflates one layout per new row, tagging each
 * row with an empty ViewHolder. Item reads and setArrayList lock on the current list object.
 * setSelectedPosition and reloadData post notifyDataSetChanged to the UI thread, so they can be
 * called from other threads as long as the context is an Activity.
 */
package kr.co.brivivex.baristar.listview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BNBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mLayout;
    protected List<T> mArrayList = new ArrayList<T>();
    /**
     * Holds -1 until setSelectedPosition stores a row.
     */
    protected int selectedPosition = -1;
    protected ButtonListener mButtonListener = new ButtonListener(this);
    protected OnAccessoryViewClickListener onAccessoryViewClickListener = null;
    
    private static final String TAG = "BNBaseAdapter";
    
    public final class ButtonListener implements View.OnClickListener {
	public BaseAdapter mAdapter;
	
	public ButtonListener(BaseAdapter adapter) {
	    mAdapter = adapter;
	}
	public void onClick(View v) { }
    }
    
    public interface OnAccessoryViewClickListener {
	public void onAccessoryViewClick(int position);
    }
    
    public void setOnAccessoryViewClickListener(OnAccessoryViewClickListener listener) {
	onAccessoryViewClickListener = listener;
    }
    
    public BNBaseAdapter(Context context, int layout) {
	mContext = context;
	mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	mLayout = layout;
    }

    public BNBaseAdapter( Context context, int layout, List<T> arrayList ) {
	this(context, layout);
	// The caller's list is kept by reference, not copied, so later setArrayList calls clear and
	// refill that same object.
	mArrayList = arrayList;
    }
    
    public void setArrayList(List<T> arrayList) {
	// Keeps the same list object and swaps its contents, so anyone holding the result of getList()
	// sees the new items.
	synchronized ( mArrayList ) {
	    mArrayList.clear();
	    mArrayList.addAll(arrayList);
	}
    }
    
    public void changeArrayList(List<T> arrayList) {
	// Replaces the reference without locking or notifying. reloadData must follow for the view to
	// redraw.
	mArrayList = arrayList; 
    }
    
    @Override
    public int getCount() {
	synchronized ( mArrayList ) {
	    return mArrayList.size();
	}
    }

    @Override
    public T getItem(int position) {
	synchronized ( mArrayList ) {
	    return mArrayList.get(position);
	}
    }

    @Override
    public long getItemId(int position) {
	// The id is just the position, so an item's id changes when items move.
	return position;
    }
    
    public void setSelectedPosition(int position) {
	// Redraws only when the selection actually changes.
	if (selectedPosition != position) {
	    selectedPosition = position;
	    reloadData();
	}
    }
    
    public class ViewHolder {
	public ImageView imageView;
	public RadioButton radiobutton;
	public TextView subtext;
	public TextView text;
	public ImageView accessoryView = null;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// Recycled rows are returned untouched. Their ViewHolder fields stay null unless a subclass
	// fills them.
	if (convertView == null) {
	    convertView = mInflater.inflate(mLayout, parent, false);
	    
	    ViewHolder holder = new ViewHolder();

	    convertView.setTag(holder);
	    
	} else {
	    ViewHolder holder = (ViewHolder) convertView.getTag();
	}

	return convertView;
    }

    public void accesoryButtonClicked(int position) {

    }

    public void reloadData() {
	// mContext must be an Activity, otherwise this cast throws ClassCastException.
	Activity activity = (Activity) mContext;
	activity.runOnUiThread( new Runnable() {
	    public void run() {
		notifyDataSetChanged();
	    }
	});
    }
    
    public List<T> getList() {
	// Returns the live list, not a copy.
	return mArrayList;
    }
}
