/* Replacement for the qualara shared export/table-look library (com.qualara.shared.export.table_look): raw attribute and
   style-reference access to spec elements for the table-look classes, through the protected helpers that the spec model's
   contract defines on AbstractSpecification (attr/setAttr/ref/setRef), for the attributes that have no typed member. */
package com.qualara.shared.export.table_look;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.lang.reflect.Method;

/**
 * Raw spec access used by the table-look classes.
 */
final class SpecAccess {

    private static Method sSetAttr;
    private static Method sRef;
    private static Method sSetRef;

    private SpecAccess() {
    }

    private static synchronized Object call(String name, Object target, Object... args) {
        try {
            if (sSetAttr == null) {
                sSetAttr = AbstractSpecification.class.getDeclaredMethod("setAttr", String.class, Object.class);
                sRef = AbstractSpecification.class.getDeclaredMethod("ref", String.class);
                sSetRef = AbstractSpecification.class.getDeclaredMethod("setRef", String.class, Specification.class);
                sSetAttr.setAccessible(true);
                sRef.setAccessible(true);
                sSetRef.setAccessible(true);
            }
            Method m = name.equals("setAttr") ? sSetAttr : name.equals("ref") ? sRef : sSetRef;
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("spec model lacks " + name, e);
        }
    }

    /** @return the raw attribute value, or null */
    static String get(Specification s, String name) {
        return s == null ? null : ((AbstractSpecification) s).getAttribute(name);
    }

    /** Sets (null removes) a raw attribute. */
    static void set(Specification s, String name, Object value) {
        call("setAttr", s, name, value);
    }

    /** @return the style held by the reference attribute, or null */
    static StyleSpecification style(Specification s, String refName) {
        if (s == null) {
            return null;
        }
        Object o = call("ref", s, refName);
        return o instanceof StyleSpecification ? (StyleSpecification) o : null;
    }

    static void setStyle(Specification s, String refName, StyleSpecification style) {
        call("setRef", s, refName, style);
    }

    /**
     * Returns the style of the reference for writing: created when missing, and copied first when another spec of the same
     * kind in the table shares it, so that a change reaches only this spec.
     */
    static StyleSpecification ownStyle(Specification s, String refName) {
        StyleSpecification st = style(s, refName);
        if (st == null) {
            st = new StyleSpecification();
            setStyle(s, refName, st);
            return st;
        }
        Specification top = s.getTop();
        if (top != null) {
            for (Specification other : top.findDescendantsOfType(s.getClass())) {
                if (other != s && style(other, refName) == st) {
                    st = new StyleSpecification(st);
                    setStyle(s, refName, st);
                    break;
                }
            }
        }
        return st;
    }
}
