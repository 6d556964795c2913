/*
 * Keeps an ordered list of FileProgram items and makes sure at most one of them is selected. Each
 * added item gets this list as its selection listener, so selecting one item makes onSelected
 * unselect all the others and store the selected index. add, addToFirst and remove adjust
 * selectedIdx so that it keeps pointing at the same item. After deserialization the listeners,
 * which are transient, are attached again and the selection is reset.
 */
package kr.co.brivivex.tivizen.OnesegPhoneUsb.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.recording.ListItemSelectedListener;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.recording.PrintableListObject;

public class FileProgramList extends PrintableListObject implements
		Iterable<FileProgram>, Serializable, ListItemSelectedListener {
	private static final long serialVersionUID = 4312659335385333467L;
	protected List<FileProgram> list = new ArrayList<FileProgram>();

	public FileProgramList() {
		super();
		// The backing list object itself is handed to the printing base class, so later changes
		// here affect the same list.
		setListToPrint(list);
	}

	@Override
	public Iterator<FileProgram> iterator() {
		return list.iterator();
	}

	// for selected.
	protected transient int selectedIdx = -1;

	@Override
	public void onSelected(Object arg) {
		FileProgram pgm = (FileProgram) arg;
		// The index is taken before the loop; an item that is not in the list gives -1. Calling
		// setSelected(false) on the others does not call back into this method, because the
		// listener only runs for true.
		selectedIdx = list.indexOf(pgm);
		if(list == null || list.size() <= 0) {
			return;
		}
		
		for(FileProgram pgmList : list) {
			if(pgm == pgmList) {
				continue;
			}
			else {
				pgmList.setSelected(false);
			}
		}
	}

	public List<FileProgram> getList() {
		return list;
	}

	public int getSelectedIdx() {
		return selectedIdx;
	}
	
	public void clearSelected() {
		if(list == null || list.size() == 0) {
			return;
		}
		
		for(FileProgram pgm : list) {
			pgm.setSelected(false);
		}
		
		selectedIdx = -1;
	}

	public FileProgram getSelected() {
		// Returns null both when nothing is selected and when the stored index is past the end.
		if (selectedIdx < 0 || list.size() <= selectedIdx) {
			return null;
		}

		return list.get(selectedIdx);
	}

	public FileProgram get(int index) {
		if (index < 0) {
			return null;
		}
		// Only negative indexes are guarded; an index at or past size makes ArrayList throw
		// IndexOutOfBoundsException.
		return list.get(index);
	}

	public void add(FileProgram arg) {
		if (arg == null) {
			return;
		}
		// Registering this list as the listener is what lets selecting this item unselect the
		// others.
		arg.setOnSelectionChanged(this);
		list.add(arg);
	}

	public void addToFirst(FileProgram arg) {
		if (arg == null) {
			return;
		}
		arg.setOnSelectionChanged(this);
		list.add(0, arg);
		// Inserting at the front shifts every item down by one, so the stored index moves with the
		// selected item.
		if (selectedIdx >= 0) {
			++selectedIdx;
		}
	}

	public void remove(int idx) {
		if (idx < 0 || list.size() <= idx) {
			return;
		}
		if(idx == selectedIdx) {
			selectedIdx = -1;
		}		
		
		list.remove(idx);
		
		//! Just in case
		for(int i = 0; i < list.size(); ++i) {
			if(list.get(i).isSelected()) {
				selectedIdx = i;
			}			
		}
	}

	public void remove(FileProgram arg) {
		if (arg == null) {
			return;
		}
		int idx = list.indexOf(arg);
		if (idx != -1) {
			remove(idx);
		}
	}

	public void clear() {
		// Only the index is reset; the items that were removed keep their selected flags.
		list.clear();
		selectedIdx = -1;
	}

	public int size() {
		return list.size();
	}

	private void readObject(ObjectInputStream aInputStream)
			throws ClassNotFoundException, IOException {
		aInputStream.defaultReadObject();
		selectedIdx = -1;
		// Listeners are transient and come back null, so every item is registered with this list
		// again.
		for (FileProgram pgm : list) {
			pgm.setOnSelectionChanged(this);
		}
	}

	private void writeObject(ObjectOutputStream aOutputStream)
			throws IOException {
		aOutputStream.defaultWriteObject();
	}
}
