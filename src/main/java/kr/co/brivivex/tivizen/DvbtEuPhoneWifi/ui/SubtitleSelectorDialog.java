/*
 * Builds an AlertDialog that lists "None" followed by each usable subtitle selection from the
 * engine, as single-choice rows. It returns null when the context or engine is null, or when the
 * engine reports no selection list. The initially checked row matches the engine's current
 * subtitle state. Row taps only store the chosen position in the adapter's selected field. OK
 * reads that field and turns subtitles off or applies the selection, and Cancel changes nothing.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.subtitle.SubtitleSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.brivivex.baristar.util.BNLogger;

public class SubtitleSelectorDialog {
	public static final String TAG = SubtitleSelection.class.getName();

	/**
	 * Wraps a selection so the "None" row can sit in the same ArrayAdapter list as real
	 * selections; type None carries a null selection.
	 */
	private static class SubtitleSelectionWrapper {
		public enum WrapperType {None, Selection};

		public SubtitleSelectionWrapper(WrapperType wrapperType, SubtitleSelection subtitleSelection) {
			m_WrapperType = wrapperType;
			m_SubtitleSelection = subtitleSelection;
		}

		public WrapperType m_WrapperType;
		public SubtitleSelection m_SubtitleSelection;
	}

	/**
	 * Holds the engine for the OK handler, and the row position shared between the list's click
	 * listener and the OK button.
	 */
	private static class SubtitleSelectionListAdapter extends ArrayAdapter<SubtitleSelectionWrapper> {
		public int selected;

		public SubtitleSelectionListAdapter(Context context, int resource, int textViewResourceId, List<SubtitleSelectionWrapper> objects, BREngine ref) {
			super(context, resource, textViewResourceId, objects);
			selected = 0;
			mContext = context;
			mEngine = ref;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView inflates or reuses the row and sets text1 from the item's toString,
			// which the lines below then overwrite.
			View v = super.getView(position, convertView, parent);

			TextView text1 = (TextView)v.findViewById(android.R.id.text1);
			TextView text2 = (TextView)v.findViewById(android.R.id.text2);

			SubtitleSelectionWrapper wrapper = (SubtitleSelectionWrapper)getItem(position);
			if (wrapper != null) { //exist
				if (text1 != null) {
					if (wrapper.m_WrapperType != SubtitleSelectionWrapper.WrapperType.None && wrapper.m_SubtitleSelection != null) {
						StringBuilder asb = new StringBuilder();
						
						// Language bytes are cast to chars one by one to form the label, so 0x61
						// 0x62 shows as "ab".
						for( byte c : wrapper.m_SubtitleSelection.m_langCode )
						{
								BNLogger.i("@@@@@", "c : " + Character.toString((char) c));
								asb.append(Character.toString((char) c));
						}

						text1.setText(asb.toString());
					}
					else {
						text1.setText("None");
					}
				}

				if (text2 != null) {
					if (wrapper.m_WrapperType != SubtitleSelectionWrapper.WrapperType.None && wrapper.m_SubtitleSelection != null) {
						StringBuilder sb = new StringBuilder();

						// Type codes not listed leave text2 empty.
						switch (wrapper.m_SubtitleSelection.m_type) {
						case 0x10:
							sb.append("(normal, no ratio)");
							break;
						case 0x11:
							sb.append("(normal, 4:3)");
							break;
						case 0x12:
							sb.append("(normal, 16:9)");
							break;
						case 0x13:
							sb.append("(normal, 2.21:1)");
							break;
						case 0x14:
							sb.append("(normal, HD)");
							break;
						case 0x15:
							sb.append("(normal, 3D HD)");
							break;
						case 0x20:
							sb.append("(Hard Hearing, no ratio)");
							break;
						case 0x21:
							sb.append("(Hard Hearing, 4:3)");
							break;
						case 0x22:
							sb.append("(Hard Hearing, 16:9)");
							break;
						case 0x23:
							sb.append("(Hard Hearing, 2.21:1)");
							break;
						case 0x24:
							sb.append("(Hard Hearing, HD)");
							break;
						case 0x25:
							sb.append("(Hard Hearing, 3D HD)");
							break;
						default:
							break;
						}

						text2.setText(sb.toString());
					}
					else {
						text2.setText("");
					}
				}
			}
			else { //not exist
				if (text1 != null) {
					text1.setText("empty");
				}
				if (text2 != null) {
					text2.setText("empty");
				}
			}

			return v;
		}

		public BREngine getEngine() {
			return mEngine;
		}

		Context mContext = null;
		BREngine mEngine = null;
	}

	public static AlertDialog makeSubtitleSelectionDialog(Context context, final BREngine ref) {
		SubtitleSelection[] selList = null;
		int nSelListLen;
		AlertDialog dlg = null;

		if (context == null || ref == null) {
			return dlg;
		}

		selList = ref.getSubtitleSelectionList();
		if (selList == null) {
			BNLogger.e(TAG, "no available subtitle selection");
			return dlg;
		}

		final SubtitleSelectionListAdapter adapter;
		nSelListLen = selList.length;
		// Stays 0, the None row, when subtitles are disabled, the current selection is null or no
		// entry matches.
		int currentSubSelIdx = 0;

		if (ref.getEnableSubtitle()) {
			SubtitleSelection curSel = ref.getSubtitleSelection();
			if (curSel != null) {
				BNLogger.e("@@@@@", "curSel is not null");
				for (int i = 0; i < nSelListLen; ++i) {
					BNLogger.e("@@@@@", "##### : " + i);
					// A match needs equal type and equal language byte arrays, compared element by
					// element with Arrays.equals.
					if (selList[i].m_type == curSel.m_type && Arrays.equals(selList[i].m_langCode, curSel.m_langCode)) {
						// Adds one to step past the None row at position 0.
						currentSubSelIdx = i + 1; 
						break;
					}
				}
			}
			else {
				BNLogger.e("@@@@@", "curSel is null");
				currentSubSelIdx = 0;
			}
		}

		BNLogger.e("@@@@@", "selected : " + currentSubSelIdx);

		List<SubtitleSelectionWrapper> list = new ArrayList<SubtitleSelectionWrapper>();
		list.add(new SubtitleSelectionWrapper(SubtitleSelectionWrapper.WrapperType.None, null));
		for (SubtitleSelection subSel : selList) {
			// Entries with type 0 or no language code get no row.
			if (subSel.m_type != 0x00 && subSel.m_langCode != null) {
				list.add(new SubtitleSelectionWrapper(SubtitleSelectionWrapper.WrapperType.Selection, subSel));
			}
		}

		adapter = new SubtitleSelectionListAdapter(context, android.R.layout.simple_list_item_2, android.R.id.text1, list, ref);
		// Seeds the pending choice, so pressing OK without tapping a row applies the initially
		// checked row.
		adapter.selected = currentSubSelIdx;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Subtitle Selector");
		builder.setSingleChoiceItems(adapter, currentSubSelIdx, new DialogInterface.OnClickListener () {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adapter.selected = which;
			}
		});

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button's own which is the button id, not a row, so it is replaced with the
				// stored row position.
				which = adapter.selected;
				BNLogger.e(TAG, "subsel which : " + which);

				// Guards against a stored position outside the adapter, which makes OK a no-op.
				if (which < 0 || which >= adapter.getCount()) {
					BNLogger.e(TAG, "'which' is out of range (max : " + adapter.getCount() + ")");
					return;
				}

				SubtitleSelectionWrapper wrapper = (SubtitleSelectionWrapper)adapter.getItem(which);
				if (wrapper == null) {
					BNLogger.e(TAG, "wrapper is null");
					return;
				}

				BREngine engine = adapter.getEngine();
				if (wrapper.m_WrapperType == SubtitleSelectionWrapper.WrapperType.None) {
					BNLogger.i(TAG, "turn off subtitle");
					engine.setEnableSubtitle(false);
				}
				else {
					BNLogger.i(TAG, "turn on subtitle");
					// The selection is applied only after enabling subtitles succeeds; each
					// failure is only logged.
					if( engine.setEnableSubtitle(true) )
					{
						if (wrapper.m_WrapperType == SubtitleSelectionWrapper.WrapperType.None) {
							BNLogger.i(TAG, "wrapper.m_WrapperType == SubtitleSelectionWrapper.WrapperType.None");
							return;
						}

						SubtitleSelection subSel = wrapper.m_SubtitleSelection;

						if (subSel == null) {
							BNLogger.i(TAG, "subSel is null");
							return;
						}

						if (engine != null) {
							if(engine.setSubtitleSelection(subSel)) {
								BNLogger.i(TAG, "turn on subtitle success");
							} else {
								BNLogger.e(TAG, "setSubtitleSelection failed");
							}
						}
					} else
					{
						BNLogger.i(TAG, "setEnableSubtitle failed");
					}
				}
			}
		});

		// Cancel leaves the engine unchanged; the dialog dismisses itself.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing to do
			}
		});

		return builder.create();
	}
}
