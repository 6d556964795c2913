/*
 * Keeps an ordered list of FileProgram entries and enforces single selection. Each added entry
 * gets this list as its selection listener, so selecting one entry deselects all others and
 * records its index. Removal rescans for a still-selected entry to keep selectedIdx pointing at
 * it. The index is transient, and deserialization resets it to -1 and reattaches every listener.
 */
package kr.co.brivivex.tivizen.OnesegPhoneWifi.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.recording.ListItemSelectedListener;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.recording.PrintableListObject;

public class FileProgramList extends PrintableListObject implements Iterable<FileProgram>, Serializable, ListItemSelectedListener {

	private static final long serialVersionUID = 4312659335385333467L;
	
	protected List<FileProgram> list = new ArrayList<FileProgram>();
	protected transient int selectedIdx = -1;
	
	public FileProgramList() {
		super();
		setListToPrint(list);
	}
	
	/* Iterable<FileProgram> implementation */
	@Override
	public Iterator<FileProgram> iterator() {return list.iterator();}
	
	@Override
	public void onSelected(Object arg) {
		FileProgram pgm = (FileProgram)arg;
		// The index is taken first; if pgm is not in this list, selectedIdx becomes -1 while the
		// other entries are still deselected.
		selectedIdx = list.indexOf(pgm);
		
		if ((null == list) | (list.size() <= 0)) return;
		
		// deselect every other program
		for (FileProgram pgmList : list) {
			if (pgm == pgmList) continue;
			// This call never re-enters onSelected, because FileProgram notifies the listener only
			// when set to true.
			pgmList.setSelected(false);
		}
	}
	
	public List<FileProgram> getList() {return list;}
	public int getSelectedIdx() {return selectedIdx;}
	
	public void clearSelected() {
		if (list == null || list.size() == 0) return;
		for (FileProgram program : list) {
			program.setSelected(false);
		}
		selectedIdx = -1;
	}
	
	/**
	 * Returns null when nothing is selected or when the index is past the end, as can happen after
	 * clear().
	 */
	public FileProgram getSelected() {return selectedIdx >= 0 && list.size() > selectedIdx? list.get(selectedIdx) : null;}	
	
	public FileProgram get(int index) {
		if (index < 0) return null;		
		// Only negative indexes return null; an index of size or more throws
		// IndexOutOfBoundsException.
		return list.get(index);
	}
	
	public void add(FileProgram arg) { 
		if (arg != null) {
			arg.setOnSelectionChanged(this);
			list.add(arg);
		}
	}
	
	public void addToFirst(FileProgram arg) {
		if (arg != null) {
			arg.setOnSelectionChanged(this);
			list.add(0, arg);
		}
	}
	
	public void remove(int idx) {
		if (idx >= 0 && list.size() > idx) {
			// For example, with entries A, B, C and B selected at index 1, removing A shifts B to
			// index 0, and the scan below sets selectedIdx to 0.
			if (idx == selectedIdx) selectedIdx = -1;
			list.remove(idx);
			
			// set the selected index
			for (int i = 0; i < list.size(); ++i) {
				if (list.get(i).isSelected()) selectedIdx = i;
			}
		} 
	}	
	
	public void remove(FileProgram arg) {
		if (null == arg) return;
		int idx = list.indexOf(arg);
		if (idx != -1) remove(idx);
	}
	
	public void clear() {list.clear();}	// selected index is not reset here
	
	public int size() {return list.size();}
	
	private void readObject(java.io.ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
		aInputStream.defaultReadObject();	 		  
		// Without this, the transient field would deserialize as 0 and point at the first entry.
		selectedIdx = -1;
		for (FileProgram pgm : list) {
			pgm.setOnSelectionChanged(this);
		}
	}	    
	
	private void writeObject(java.io.ObjectOutputStream aOutputStream) throws IOException {
		aOutputStream.defaultWriteObject();
	}	
}
