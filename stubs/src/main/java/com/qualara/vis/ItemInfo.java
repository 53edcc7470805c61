/* Plain stand-in for the visualization engine (com.qualara.vis): the description of one drawn part of the table
 * (identifier plus keyed attributes), as emitted to every processor and as built by the project for queries. */
package com.qualara.vis;

import com.qualara.vis.implementation.VisualizationImplementation;

import java.util.HashMap;
import java.util.Map;

public class ItemInfo {

    /** Attribute key of an item. */
    public static final class Key {
        private final String name;

        public Key(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final Key AESTHETICS_KEY = new Key("aesthetics");
    public static final Key ALIGNMENT_X_KEY = new Key("alignmentX");
    public static final Key ALIGNMENT_Y_KEY = new Key("alignmentY");
    public static final Key ALL_TICKS_KEY = new Key("allTicks");
    public static final Key BACKGROUND_COLOR_KEY = new Key("backgroundColor");
    public static final Key CASES_KEY = new Key("cases");
    public static final Key CHAR_POSITION_KEY = new Key("charPosition");
    public static final Key CLASS_KEY = new Key("class");
    public static final Key CONTENT_KEY_STYLED = new Key("contentStyled");
    public static final Key FACET_KEY = new Key("facet");
    public static final Key FONT_KEY = new Key("font");
    public static final Key FOREGROUND_COLOR_KEY = new Key("foregroundColor");
    public static final Key FORMAT_PATTERN_KEY = new Key("formatPattern");
    public static final Key META_KEY = new Key("meta");
    public static final Key PADDING_KEY = new Key("padding");
    public static final Key PART_KEY = new Key("part");
    public static final Key POSITION_KEY = new Key("position");
    public static final Key SHAPE_KEY = new Key("shape");
    public static final Key SIZE_KEY = new Key("size");
    public static final Key SUBPARTS_KEY = new Key("subparts");
    public static final Key TICKS_KEY = new Key("ticks");

    private final String id;
    private final Identifier identifier;
    private final Map<Key, Object> attributes = new HashMap<>();

    private ItemInfo(String id, Identifier identifier) {
        this.id = id;
        this.identifier = identifier;
    }

    /** An item for a specification (or a specification id) without attributes. */
    public static ItemInfo makeItemInfo(Object idOrSpec) {
        return makeItemInfo(idOrSpec, null);
    }

    /** An item for a specification (or a specification id) with the given attributes (keys are ItemInfo.Key). */
    public static ItemInfo makeItemInfo(Object idOrSpec, Map<?, ?> attributes) {
        ItemInfo info;
        if (idOrSpec instanceof Identifier) {
            Identifier ident = (Identifier) idOrSpec;
            info = new ItemInfo(ident.getId(), ident);
        } else {
            info = new ItemInfo(idOrSpec == null ? null : idOrSpec.toString(), null);
        }
        if (attributes != null) {
            for (Map.Entry<?, ?> e : attributes.entrySet()) {
                info.put(e.getKey(), e.getValue());
            }
        }
        return info;
    }

    /** An item for a specification with one attribute. */
    public static ItemInfo makeItemInfo(Object idOrSpec, Key key, Object value) {
        ItemInfo info = makeItemInfo(idOrSpec, null);
        info.put(key, value);
        return info;
    }

    public String getId() {
        return id;
    }

    /** The specification of the item; an id-only item is resolved through the visualizations in use. */
    public Identifier getIdentifier() {
        if (identifier != null) {
            return identifier;
        }
        Identifier found = VisualizationImplementation.findSpecification(id);
        return found != null ? found : new SimpleIdentifier(id);
    }

    public Object get(Object key) {
        return attributes.get(key);
    }

    public void put(Object key, Object value) {
        if (key instanceof Key) {
            if (value == null) {
                attributes.remove(key);
            } else {
                attributes.put((Key) key, value);
            }
        }
    }

    public Map<Key, Object> getAll() {
        return attributes;
    }

    @Override
    public String toString() {
        return "ItemInfo[" + id + " " + attributes.get(PART_KEY) + "]";
    }
}
