/* Replacement for the visualization engine's source action (com.qualara.vis.action.source): Save XML. Each userSource
 * element fed by one of the given Sources (matched by id = source name) is replaced by an embeddedSource with the same
 * id holding the source's columns as text, so the written spec carries its data. */
package com.qualara.vis.action.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vizimager.VizDataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ConvertToEmbeddedAction {
    private final Collection<?> sources;

    public ConvertToEmbeddedAction(Collection<?> sources) {
        this.sources = sources;
    }

    public void modify(VisualizationSpecification vis) throws VisualizationException {
        boolean changed = false;
        for (UserSourceSpecification user : vis.findDescendantsOfType(UserSourceSpecification.class)) {
            Source source = find(user.getId());
            if (source == null) {
                continue;
            }
            String[] names = source.getColumnNames();
            List<String[]> rows = new ArrayList<>();
            // every case, also while the editor shows the data by row blocks
            for (Iterator<Row> it = source instanceof VizDataSource ? ((VizDataSource) source).iterator(null) : source.iterator(); it.hasNext(); ) {
                Row row = it.next();
                String[] values = new String[names.length];
                for (int c = 0; c < names.length; c++) {
                    String v = row.getString(names[c]);
                    values[c] = v == null ? "" : v;
                }
                rows.add(values);
            }
            String[][] columns = new String[names.length][rows.size()];
            String[] types = new String[names.length];
            for (int c = 0; c < names.length; c++) {
                boolean numeric = true;
                for (int r = 0; r < rows.size(); r++) {
                    columns[c][r] = rows.get(r)[c];
                    numeric &= isNumber(columns[c][r]);
                }
                types[c] = numeric && rows.size() > 0 ? "number" : "string";
            }
            EmbeddedSourceSpecification embedded = new EmbeddedSourceSpecification();
            embedded.setNames(names);
            embedded.setTypes(types);
            embedded.setData(columns);
            for (Specification child : user.getChildren()) {
                user.remove(child);
                embedded.addChild(child);
            }
            AbstractSpecification parent = (AbstractSpecification) user.getParent();
            int index = parent.indexOf(user);
            String id = user.getId();
            parent.remove(user);
            embedded.setId(id);
            parent.insertChild(index, embedded);
            changed = true;
        }
        if (changed) {
            vis.checkReferentialIntegrity();
        }
    }

    private Source find(String name) {
        for (Object o : sources) {
            if (o instanceof Source && name.equals(((Source) o).getName())) {
                return (Source) o;
            }
        }
        return null;
    }

    private static boolean isNumber(String s) {
        if (s.isEmpty()) {
            return true;
        }
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
