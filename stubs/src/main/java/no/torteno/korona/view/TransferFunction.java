// Stand-in for the processing engine's transfer function of a volume view: the opacity given to each Sv value, kept as XML.
package no.torteno.korona.view;

import java.util.Map;
import java.util.TreeMap;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Opacity (0 to 1) at Sv points, linear between them and constant beyond the first and last.
 */
public class TransferFunction {
    private final TreeMap<Float, Float> points = new TreeMap<>(Map.of(-80f, 0f, -40f, 1f));

    public synchronized float alphaAt(float sv) {
        Map.Entry<Float, Float> lo = points.floorEntry(sv);
        Map.Entry<Float, Float> hi = points.ceilingEntry(sv);
        if (lo == null) {
            return hi.getValue();
        }
        if (hi == null || hi.getKey().equals(lo.getKey())) {
            return lo.getValue();
        }
        float t = (sv - lo.getKey()) / (hi.getKey() - lo.getKey());
        return lo.getValue() + t * (hi.getValue() - lo.getValue());
    }

    public synchronized void setPoint(float sv, float alpha) {
        points.put(sv, alpha);
    }

    public synchronized Element toXml() {
        Element root = DocumentHelper.createElement("TransferFunction");
        points.forEach((sv, alpha) -> root.addElement("point").addAttribute("sv", Float.toString(sv))
                .addAttribute("alpha", Float.toString(alpha)));
        return root;
    }

    /** Takes the points of the element; one without points leaves these. */
    public synchronized void fromXml(Element element) {
        var read = element.elements("point");
        if (read.isEmpty()) {
            return;
        }
        points.clear();
        for (Element point : read) {
            points.put(Float.parseFloat(point.attributeValue("sv")), Float.parseFloat(point.attributeValue("alpha")));
        }
    }
}
