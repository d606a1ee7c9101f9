package com.wellania.mybus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An adapter that allows to display content separated into sections having an
 * header. Sections are of any adapter type.
 */
public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Adapters used as a section.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    /**
     * Adapter used for section headers.
     */
    public final ArrayAdapter<String> headers;
    /**
     * Chooses which button, if any, each section header shows; defaults to delete.
     */
    public int icn = IC_DELETE;
    public final String TAG = "SeparatedListAdapter";

    public static final int IC_NONE = 0;
    public static final int IC_DELETE = 1;
    public static final int IC_ADD = 2;
    /**
     * View type 0 is reserved for headers; section row types are shifted up past it.
     */
    public static final int TYPE_SECTION_HEADER = 0;

    private final Context contxt;


    public SeparatedListAdapter(final Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.list_header, R.id.list_header_title);
        contxt = context;
    }


    public int getIcn() {
        return icn;
    }

    public void setIcn(final int icn) {
        this.icn = icn;
    }

    /**
     * Add a section
     *
     * @param section   the header title of the section
     * @param adapter   the adapter used within the section
     */
    public void addSection(final String section, final Adapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    /**
     * Each section takes count + 1 positions, header first. With A holding 2 rows and B 3: 0 is
     * header A, 1-2 are A rows, 3 is header B, 4-6 are B rows. Past the end this returns null.
     */
    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0)
                return section;
            if (position < size)
                return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : this.sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    /**
     * ListView reads this when the adapter is set, so sections should all be added before
     * setAdapter.
     */
    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at 1 and grows by each earlier section's type count, so types never overlap: if A
        // has 1 type, A rows are type 1 and B rows start at 2. Past the end this returns -1.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    /**
     * Headers cannot be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0) {
                LayoutInflater inflater = (LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.list_header, parent, false);
                TextView textView = (TextView) v.findViewById(R.id.list_header_title);
                ImageButton delBtn = (ImageButton) v.findViewById(R.id.list_header_del_btn);
                // The tag carries the section title so a click handler on the button can tell
                // which section it belongs to.
                delBtn.setTag(headers.getItem(sectionnum));
                switch (icn) {
                    case IC_NONE: {
                        delBtn.setVisibility(ImageButton.GONE);
                        break;
                    }
                    case IC_DELETE: {
                        delBtn.setVisibility(ImageButton.VISIBLE);
                        break;
                    }
                    // IC_ADD leaves the button as the layout defines it.
                    case IC_ADD: {
                        break;
                    }
                }
                textView.setText(headers.getItem(sectionnum));
                return v;
            }
            if (position < size)
                return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
