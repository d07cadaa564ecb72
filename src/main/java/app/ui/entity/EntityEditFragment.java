/*
 * Builds a form view for one entity from the fragment arguments. It resolves the entity class and
 * takes the passed entity, or creates a new one, then turns each non-hidden column into a labelled
 * row. Relation columns show a count of related records and open them on click. Other columns get
 * an editor, or a viewer in read-only mode, chosen from the column's type and attributes. Save and
 * delete buttons are shown according to the mode and to whether the entity has an id.
 */
package app.ui.entity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.media.AppHelpers;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvetra.mquran.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.net.EntityClickListener;

import app.ui.ScaleTouchListener;

import ads.AdsRegistry;
import directory.DirectoryMode;
import display.ZoomListener;
import property.PropertyIterator;

import java.util.ArrayList;
import java.util.List;

import net.sf.talmetec.entities.BooleanEditor;
import net.sf.talmetec.entities.MySpinnerEditor;
import net.sf.talmetec.entities.MyTextEditor;
import net.sf.talmetec.entities.MyTextViewer;

public final class EntityEditFragment extends Fragment {

	/**
	 * Entity being shown: the one passed in the arguments, or a new instance of the named class
	 * when none was passed.
	 */
	public Entity entity;
	/**
	 * Inflated form layout, kept after onCreateView returns it.
	 */
	public View root;
	/**
	 * Display options from the OPTIONS argument; null when none were given.
	 */
	public EditorOption[] options;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// ENTITY_CLASS and MODE must be present: a missing class name makes Class.forName fail,
		// and a missing mode fails where m.editable is read.
		final String c = args.getString("ENTITY_CLASS");
		entity = args.getParcelable("ENTITY");
		final DirectoryMode m = (DirectoryMode) args.getSerializable("MODE");
		final String ads = args.getString("ADS");
		args.getString("TITLE");
		options = (EditorOption[]) args.getSerializable("OPTIONS");
		// An ad provider named by class is created and registered; any failure is only printed and
		// the form is still built.
		if (ads != null) {
			try {
				AdsRegistry.register(Class.forName(ads).newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Class<Entity> entityClass;
		// If the entity class cannot be found, no view is returned.
		try {
			entityClass = (Class<Entity>) Class.forName(c);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// Without a passed entity, a blank one is made with the no-argument constructor; if that
		// fails, no view is returned.
		if (entity == null) {
			try {
				entity = entityClass.newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		FragmentActivity act = getActivity();
		PropertyIterator it;
		final View v = inflater.inflate(
				R.layout.viewconversation_layout, container, false);
		ViewGroup container2 = v
				.findViewById(R.id.list_edit_item_contents);
		List<Column> cols = new ArrayList<>();
		// Every property is cast to Column, and hidden ones are dropped before any row is built,
		// so rows keep the iterator's order.
		it = entity.getProperties();
		while (it.hasNext()) {
			Column c2 = (Column) it.next();
			if (c2.getAttributes().hidden) {
				continue;
			}
			cols.add(c2);
		}
		for (Column col : cols) {
			View v2;
			// Relation rows show how many related records exist instead of an editable value.
			if (col instanceof RelationProperty) {
				final RelationProperty col2 = (RelationProperty) col;
				LayoutInflater layInf = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v2 = AppHelpers.inflateFormRow(layInf, false);
				TextView vc_title = v2.findViewById(R.id.vc_title);
				vc_title.setText(col2.getLocalizedName(act.getResources(),
						act.getPackageName()));
				TextView vc_summary = v2
						.findViewById(R.id.vc_summary);
				String descr = col2.getLocalizedSummary(act
						.getResources(), act.getPackageName());
				if (descr != null && descr.length() > 0) {
					vc_summary.setText(descr);
					vc_summary.setVisibility(View.VISIBLE);
				} else {
					vc_summary.setVisibility(View.GONE);
				}
				LinearLayout widget = v2
						.findViewById(R.id.vc_widget_frame);
				widget.setVisibility(View.VISIBLE);
				widget.setMinimumWidth(0);
				widget.removeAllViews();
				try {
					// A blank target entity gets the source column's value in the column at the
					// target column's sort order and is passed to findAll; the size of the result
					// is shown, so three records show as "Elements 3".
					@SuppressWarnings("rawtypes")
					Class c2 = col2.targetClass;
					Entity e2 = (Entity) c2.newInstance();
					((Column) e2.columns.get(col2.targetColumn.sortOrder))
							.setValue(col2.sourceColumn.value);

					@SuppressWarnings("unchecked")
					List l = new ArrayList(DatabaseManager.getInstance()
							.findAll(e2));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					TextView tv = new TextView(act);
					tv.setLayoutParams(lp);
					tv.setId(tv.hashCode());
					tv.setText("Elements " + l.size());
					widget.addView(tv);
					// Clicking the row hands the same prototype entity and the current mode to
					// EntityClickListener.
					v2.setOnClickListener(new EntityClickListener(act, this, e2, m));
				} catch (Exception e1) {
					// Errors here are only printed; the row is still added, possibly without a
					// count or a click handler.
					e1.printStackTrace();
				}
			} else {
				Class type = col.valueType;
				EditorWidget editor;
				// In editable mode, a column's valueEncoder class is built by the widget factory
				// when set; otherwise the editor is chosen by type, checked in order: enum,
				// Boolean, fixed choices, then plain text.
				if (m.editable) {
					Class editorClass = col.getAttributes().valueEncoder;
					if (editorClass == null) {
						ColumnOptions attrs = col.getAttributes();
						try {
							Object value = col.value;
							if (type.isEnum()) {
								MySpinnerEditor spinner = (MySpinnerEditor) inflater.inflate(
										R.layout.primitive_myspinnereditor, null, false);
								Object[] enumConstants = type.getEnumConstants();
								String[] labels = new String[enumConstants.length];
								for (int i = 0; i < enumConstants.length; i++) {
									Object o = enumConstants[i];
									Resources resources = act.getResources();
									String packageName = act.getPackageName();
									// Each constant's label is the string resource named after the
									// constant's toString; getIdentifier returns 0 when no such
									// resource exists.
									int identifier = resources.getIdentifier(o.toString(), "string",
											packageName);
									String s;
									if (identifier == 0) {
										s = null;
									} else {
										s = resources.getString(identifier);
									}
									labels[i] = s;
									// Without a label for every constant, no labels are used.
									if (s == null) {
										labels = null;
										break;
									}
								}
								int[] iconIds = attrs.resourceIds;
								spinner.populate(act, iconIds, enumConstants, labels, iconIds == null ? 4 : 5,
										value, attrs.notNull);
								editor = spinner;
							} else if (type == Boolean.class) {
								editor = (BooleanEditor) inflater.inflate(
										R.layout.primitive_booleaneditor, null, false);
							} else if (attrs.choices != null) {
								MySpinnerEditor spinner = (MySpinnerEditor) inflater.inflate(
										R.layout.primitive_myspinnereditor, null, false);
								spinner.populate(act, attrs.resourceIds, attrs.choices, null, attrs.choiceCount,
										value, attrs.notNull);
								editor = spinner;
							} else {
								editor = (MyTextEditor) inflater.inflate(
										R.layout.primitive_mytexteditor, null, false);
							}
						} catch (Exception e1) {
							// Unlike relation errors, a failure here ends onCreateView with an
							// IllegalArgumentException that names the entity, column and type.
							throw new IllegalArgumentException("Unable to find availlable values for " + entity + "."
									+ col + " and type " + type, e1);
						}
					} else {
						editor = DatabaseManager.getInstance().widgetFactory.createComponent(editorClass, act, col);
					}
					// Whichever editor was chosen is bound to the column, its type and its current
					// value; the column is also kept as the view's tag.
					editor.bindValue(col, type, col.value);
					editor.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
					editor.setId(editor.hashCode());
					editor.setTag(col);
					editor.setHint("");
				} else // non editable
				{
					ColumnOptions attrs = col.getAttributes();
					Object value = col.value;
					// Read-only columns with a null value produce no row at all.
					if (value == null) {
						editor = null;
					} else {
						// A column's valueDecoder class is built by the widget factory when set;
						// otherwise a plain text viewer shows the value.
						Class viewerClass = attrs.valueDecoder;
						editor = viewerClass == null
								? (MyTextViewer) inflater.inflate(R.layout.primitive_mytextviewer, null, false)
								: DatabaseManager.getInstance().widgetFactory.createComponent(viewerClass, act, col);
						editor.bindValue(col, type, value);
						editor.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
						editor.setId(editor.hashCode());
					}
				}
				if (editor != null) {
					// inflateFormRow is asked for a vertical row for every widget except the text
					// editor.
					boolean vertical = !(editor instanceof MyTextEditor);
					LayoutInflater layInf = (LayoutInflater) act
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v2 = AppHelpers.inflateFormRow(layInf, vertical);
					TextView vc_title = v2
							.findViewById(R.id.vc_title);
					vc_title.setText(col.getLocalizedName(
							act.getResources(), act.getPackageName()));
					TextView vc_summary = v2
							.findViewById(R.id.vc_summary);
					String descr = col.getLocalizedSummary(
							act.getResources(), act.getPackageName());
					// The summary line is shown only when the column has a non-empty localized
					// summary.
					if (descr != null && descr.length() > 0) {
						vc_summary.setText(descr);
						vc_summary.setVisibility(View.VISIBLE);
					} else {
						vc_summary.setVisibility(View.GONE);
					}
					LinearLayout widget = v2
							.findViewById(R.id.vc_widget_frame);
					widget.setVisibility(View.VISIBLE);
					widget.setMinimumWidth(0);
					// The frame is emptied first, so it holds only this row's widget.
					widget.removeAllViews();
					widget.addView((View) editor);
				} else {
					v2 = null;
				}
			}
			// Rows left null, from read-only columns with null values, are skipped.
			if (v2 != null) {
				container2.addView(v2);
			}
		}
		ScrollView native_ = v
				.findViewById(R.id.view_container);
		// Pinch gestures on the scroll view go to a scale detector whose ZoomListener acts on both
		// the rows container and the scroll view.
		ScaleGestureDetector detector = new ScaleGestureDetector(act,
				new ZoomListener(container2, native_));
		native_.setOnTouchListener(new ScaleTouchListener(1,
				detector));
		root = v;
		// HideActionBar is the only option; it hides the support action bar when one exists, and
		// it needs the activity to be an AppCompatActivity for the cast.
		if (options != null) {
			for (EditorOption o : options) {
				switch (o) {
					case HideActionBar:
						AppCompatActivity al = (AppCompatActivity) getActivity();
						ActionBar abc = al
								.getSupportActionBar();
						if (abc != null) {
							abc.hide();
						}
						break;
				}
			}
		}
		root.findViewById(R.id.list_edit_buttons).setVisibility(View.VISIBLE);
		Button button = root
				.findViewById(R.id.list_edit_item_save);
		// Save is offered only in editable mode, and its listener gets action code 0.
		if (m.editable) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new ActionClickListener(this, 0));
		} else {
			button.setVisibility(View.GONE);
		}
		Button button2 = root
				.findViewById(R.id.list_edit_item_delete);
		// The delete button appears only for an entity whose id column holds a value; its listener
		// gets action code 1.
		DatabaseManager.getInstance().invalidate(entity);
		if (entity.idColumn.value != null) {
			button2.setVisibility(View.VISIBLE);
			button2.setOnClickListener(new ActionClickListener(this, 1));
		} else {
			button2.setVisibility(View.GONE);
		}
		return root;
	}

	/**
	 * Both lifecycle overrides only call the superclass.
	 */
	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}
}
