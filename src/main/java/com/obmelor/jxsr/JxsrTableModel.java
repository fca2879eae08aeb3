/*
 * Keeps downloaded JxsrObjects as rows of a Swing table. objList gives row order and objHash maps
 * each JEDI to its object; both must change together. beginDownload resets both and reconfigures
 * the builder. Per-row insert or update events fire only once endDownload has marked the download
 * complete, while endDownload and endUpdate each announce a whole-table change. Every listener
 * call is posted to the Swing event thread through invokeLater. While ignoreDelete is set, deletes
 * are held back until clearOldDeletes applies them. Column count, names and classes come from the
 * builder, not from the rows.
 */
package com.obmelor.jxsr;

import com.obmelor.jdsp.JEDI;
import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Composite of Collection, DynamicBuilder, and TableModel. 
 * 
 */
public class JxsrTableModel extends JxsrCollection<JxsrObject>
	implements TableModel
	{
	private boolean ignoreDelete = false;
	/**
	 * False during a download, so row events are held back and one table-changed event covers
	 * them.
	 */
	private boolean downloadComplete = false;
	/**
	 * Set through setBuilder, which the superclass constructor calls with the builder; having no
	 * initializer, the field keeps that value.
	 */
	private JxsrTableObjectBuilder builder;
	/**
	 * A TreeSet, so JEDIs are compared when added and a repeated delete is held only once.
	 */
	private final Set<JEDI> deletedSet = new TreeSet<JEDI>();

	private List<JxsrObject> objList = new ArrayList<JxsrObject>();
	private HashMap<JEDI, JxsrObject> objHash = new HashMap<JEDI, JxsrObject>();
	
	private final List<TableModelListener> listeners = new LinkedList<TableModelListener>();
	
	public JxsrTableModel(JxsrTableObjectBuilder builder)
		{
		super(builder);
		}
	
	public void setTableBuilder(JxsrTableObjectBuilder dataBuilder)
		{
		setBuilder(dataBuilder);
		}
	
	/**
	 * getBuilder ignores its argument, so null is passed.
	 */
	public JxsrTableObjectBuilder getTableBuilder()
		{
		return (JxsrTableObjectBuilder)getBuilder(null);
		}
	
	public synchronized int getRowCount()
		{
		return objList.size();
		}
	
	public int getColumnCount()
		{
		return builder.getColumnCount();
		}
	
	public String getColumnName(int column)
		{
		return builder.getColumnName(column);
		}
	
	public Class<?> getColumnClass(int column)
		{
		return getTableBuilder().getColumnClass(column);
		}
	
	public boolean isCellEditable(int rowIndex, int columnIndex)
		{
		return false;
		}
	
	/**
	 * Any exception, such as a bad row index or a row that is not a JxsrReadableObject, yields
	 * null instead of an error.
	 */
	public synchronized Object getValueAt(int row, int column)
		{
		try
			{
			return ((JxsrReadableObject)objList.get(row)).getColumnData(column);
			}
		catch (Exception e)
			{
			return null;
			}
		}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
		}
	
	public void addTableModelListener(TableModelListener tableModelListener)
		{
		listeners.add(tableModelListener);
		}
	
	public void removeTableModelListener(TableModelListener tableModelListener)
		{
		listeners.remove(tableModelListener);
		}

	/**
	 * Looks up by JEDI alone; the object class is not used.
	 */
	@Override
	public synchronized JxsrObject find(JEDI jedi, OBJECT_CLASS objectClass)
		{
		return objHash.get(jedi);
		}

	/**
	 * Walks the live row list without the lock; beginDownload swaps in a new list, so an earlier
	 * iterator keeps walking the old one.
	 */
	@Override
	public Iterator<JxsrObject> iterator()
		{
		return objList.iterator();
		}

	/**
	 * Each listener gets its own task on the event thread, so it may run after the model has
	 * changed again.
	 */
	private void fireTableChangedEvent()
		{
		final TableModelEvent tableEvent = new TableModelEvent(this);
		
		Iterator<TableModelListener> listenerIt = listeners.iterator();
		while (listenerIt.hasNext())
			{
			final TableModelListener listener = listenerIt.next();
			Runnable taskObj = new Runnable()
				{
				public void run()
					{
					listener.tableChanged(tableEvent);
					}
				};
			SwingUtilities.invokeLater(taskObj);
			}
		}
	
	/**
	 * Covers a single row and all columns; action is INSERT, UPDATE or DELETE.
	 */
	private void fireTableRowEvent(int row, final int action)
		{
		final TableModelEvent tableEvent = new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS, action);
		
		Iterator<TableModelListener> listenerIt = listeners.iterator();
		while (listenerIt.hasNext())
			{
			final TableModelListener listener = listenerIt.next();
			Runnable taskObj = new Runnable()
				{
				public void run()
					{
					listener.tableChanged(tableEvent);
					}
				};
			SwingUtilities.invokeLater(taskObj);
			}
		}
	
	/**
	 * queryId is not used here. The maps are replaced rather than cleared.
	 */
	public synchronized void beginDownload(final String queryId, JxsrDataType types[])
		{
		downloadComplete = false;
		((JxsrTableObjectBuilder)getBuilder(null)).configure(types);
		objHash = new HashMap<JEDI, JxsrObject>();
		objList = new ArrayList<JxsrObject>();
		}
	
	/**
	 * The event is queued before the flag is set, so objects created after this point get row
	 * events of their own.
	 */
	public void endDownload()
		{
		fireTableChangedEvent();
		downloadComplete = true;
		}

	public void beginUpdate()
		{
		}

	public void endUpdate()
		{
		fireTableChangedEvent();
		}
	
	public synchronized void objectCreated(
		final JEDI jedi,
		final OBJECT_CLASS objectClass,
		final JxsrObject jxsrObject)
		{
		// A repeated JEDI replaces the old instance in its row, and that row is updated.
		final JxsrObject previous = objHash.put(jedi, jxsrObject);
		// With three rows, a new JEDI goes to row 3 and gives INSERT. A JEDI already in row 1 is
		// set in place at row 1 and gives UPDATE.
		final int row = (previous == null) ? objList.size() : objList.indexOf(previous);
		if (previous == null)
			{ objList.add(jxsrObject); }
		else
			{ objList.set(row, jxsrObject); }
		if (downloadComplete)
			{
			fireTableRowEvent(row,
				(previous == null) ? TableModelEvent.INSERT : TableModelEvent.UPDATE);
			}
		}
	
	/**
	 * Does nothing here; listeners learn of changes only from endUpdate's table-changed event.
	 */
	public void objectChanged(
		final JEDI jedi,
		final OBJECT_CLASS objectClass,
		final JxsrObject jxsrObject)
		{
		}
	
	public synchronized void objectDeleted(
		final JEDI jedi,
		final OBJECT_CLASS objectClass)
		{
		if (ignoreDelete)
			{
			deletedSet.add(jedi);
			return;
			}
		deleteObject(jedi);
		}
	
	public void setIgnoreDelete(boolean flag)
		{
		ignoreDelete = flag;
		}
	
	/**
	 * Applies the held-back deletes in set order. deleteObject logs any JEDI no longer present.
	 * ignoreDelete is left as it is.
	 */
	public synchronized void clearOldDeletes()
		{
		Iterator<JEDI> it = deletedSet.iterator();
		while (it.hasNext())
			{
			JEDI jedi = it.next();
			deleteObject(jedi);
			}
		deletedSet.clear();
		}
	
	/**
	 * Called only from synchronized methods. The object is removed from the hash before the list,
	 * and the DELETE event reports its row index from before removal. A JEDI missing from the hash
	 * is logged with a stack trace and nothing else changes.
	 */
	private void deleteObject(JEDI jedi)
		{
		JxsrObject dataObject = objHash.remove(jedi);
		if (dataObject == null)
			{
			System.err.println("{!} " + builder.getQuery().getName()
				+ ": Object Hash did not contain " + jedi);
			Exception e = new Exception();
			e.printStackTrace();
			return;
			}
		int row = objList.indexOf(dataObject);
		if (row == -1)
			{
			System.err.println("{!} " + builder.getQuery().getName()
				+ ": Object List did not contain " + jedi
				+ " oclass: " + jedi.getJediClass()
				+ " index: " + jedi.getJediIndex());
			Exception e = new Exception();
			e.printStackTrace();
			}
		else
			{
			objList.remove(dataObject);
			fireTableRowEvent(row, TableModelEvent.DELETE);
			}
		}

	/**
	 * The JEDI is ignored; every row shares the one builder.
	 */
	@Override
	public JxsrObjectBuilder getBuilder(JEDI jedi)
		{
		return builder;
		}
	
	/**
	 * Casts, so a builder that is not a JxsrTableObjectBuilder throws ClassCastException.
	 */
	public void setBuilder(JxsrObjectBuilder builder)
		{
		this.builder = (JxsrTableObjectBuilder)builder;
		}
	
	/**
	 * Maps the row's JEDI class value through OBJECT_CLASS.getEnumeration.
	 */
	public synchronized OBJECT_CLASS getObjectClass(int row)
		{
		return OBJECT_CLASS.getEnumeration(objList.get(row).getJedi().getJediClass());
		}
	}
