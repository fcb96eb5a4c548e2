package recycler;

import androidx.recyclerview.widget.GridLayoutManager;

import app.section.SectionedAdapter;

/**
 * Grid spans of a sectioned list: a group title fills the whole row, every child takes one cell.
 */
public class SectionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final SectionedAdapter adapter;
    private final GridLayoutManager layoutManager;

    public SectionSpanSizeLookup(SectionedAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return this.adapter.isHeader(position) ? this.layoutManager.getSpanCount() : 1;
    }
}
