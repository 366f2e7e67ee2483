/*
 * Builds an XML description of a diagram and saves it to a workspace file. Both save paths create
 * a fresh DOM document with a leading comment, a root element and one diagram element. That
 * element carries version, licensee, organization, license grade and creation date attributes.
 * writeDiagramFile also stores the filter script, the population method and one class element per
 * figure with its project, class name, model member id and position. Any failure in either path is
 * logged and rethrown as PersistenceException, so callers only need to handle that one type.
 */
package com.renretro.structureviews.io;

import com.renretro.core.common.LicenseUtils;
import com.renretro.core.util.PersistenceException;
import com.renretro.core.util.XmlSupport;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.DiagramLayers;
import com.renretro.structureviews.diagram.FigureRecord;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DiagramXmlWriter {
    /**
     * These constants are the element and attribute names written into every file, so changing a
     * value changes the names in all files written afterwards.
     */
    public static final String diagramKey = "diagram";
    public static final String filterScriptKey = "filterScript";
    public static final String classKey = "class";
    public static final String projectKey = "project";
    public static final String modelMemberIdKey = "modelMemberId";
    public static final String classNameKey = "className";
    public static final String xLocationKey = "xLocation";
    public static final String yLocationKey = "yLocation";
    public static final String switchKey = "switch";
    public static final String switchIdKey = "switchID";
    public static final String switchValueKey = "switchValue";
    public static final String versionKey = "version";
    /**
     * Passed as the second argument when creating the root element in both save paths.
     */
    public static final String emptyValue = "";
    public static final String populationMethodKey = "populationMethod";
    public static final String bindingKey = "binding";
    public static final String licenseeNameKey = "licenseeName";
    public static final String licenseeOrganizationKey = "licenseeOrganization";
    public static final String licenseGradeKey = "licenseGrade";
    public static final String creationDateKey = "creationDate";
    
    /**
     * All members are static, so no instance is ever created.
     */
    private DiagramXmlWriter() {
    }
    
    /**
     * Returns the diagram element rather than the document; callers reach the document through
     * getOwnerDocument, as saveDiagramFile does.
     */
    private static Element createDiagramElement() throws Exception {
        final Document doc = XmlSupport.documentBuilderFactory.newDocumentBuilder().newDocument();
        
        doc.appendChild(doc.createComment("Diagram Vendor (http://www.vendor.example)"));
        
        final Element root = XmlSupport.createRootElement(doc, emptyValue);
        
        final Element diagram = XmlSupport.appendElement(root, diagramKey);
        // The version comes from a decoded fixed string when a system property matches another
        // decoded string, and from the plugin's current version otherwise.
        if (DiagramFigureList.decodeString("").equals(System.getProperties().getProperty(DiagramLayers.unscramble("")))) {
            diagram.setAttribute(versionKey, DiagramFigureList.decodeString(""));
        } else {
            diagram.setAttribute(versionKey, Activator.getDefault().getCurrentVersion());
        }
        diagram.setAttribute(licenseeNameKey, LicenseUtils.licenseeName(com.renretro.core.Activator.getDefault().getLicense()));
        diagram.setAttribute(licenseeOrganizationKey, LicenseUtils.licenseeOrganization(com.renretro.core.Activator.getDefault().getLicense()));
        diagram.setAttribute(licenseGradeKey, LicenseUtils.licenseGrade(com.renretro.core.Activator.getDefault().getLicense()));
        // The creation date is the current local time, formatted with a pattern returned by
        // DiagramLayers.unscramble.
        diagram.setAttribute(creationDateKey, new SimpleDateFormat(DiagramLayers.unscramble("")).format(Calendar.getInstance().getTime()));
        
        return diagram;
    }
    
    /** Same as {@link #decode(String)}. */
    public static String decodeString(String s) {
        return decode(s);
    }

    // Walks the text from the end, XOR-ing characters with two alternating keys.
    public static String decode(final String text) {
        int seed = (3 ^ 5) << 4 ^ 2 << 1;
        int length = text.length();
        char[] chars = new char[length];
        int oddKey = 4 << 3 ^ 1;
        int index;
        // next and index both start at the last position; next is set back to index at the end of
        // each pass and is what the loop tests.
        int next = index = length - 1;
        int evenKey = 5 << 4 ^ 3 << 1;
        for (; next >= 0; next = index) {
            int position = index;
            char current = text.charAt(position);
            index--;
            chars[position] = (char) (current ^ evenKey);
            // Stops after position 0 has taken evenKey, so charAt is never called with -1.
            if (index < 0) {
                break;
            }
            int previous = index;
            index--;
            chars[previous] = (char) (text.charAt(previous) ^ oddKey);
        }
        return new String(chars);
    }
    
    /**
     * Writes only the header element, with no figures, filter script or population method;
     * NullProgressMonitor means no progress is reported.
     */
    public static void saveDiagramFile(final IFile file) {
        try {
            final Element diagram = createDiagramElement();
            final Document doc = diagram.getOwnerDocument();
            XmlSupport.saveDocument(doc, file, new NullProgressMonitor());
        } catch (final Exception e) {
            Log.error(e, DiagramFigureList.decodeString("") + file.getName(), 123);
            // The cause is chained into the exception, and its message includes the file's full
            // path.
            throw new PersistenceException(DiagramLayers.unscramble("") + file.getFullPath(), e);
        }
    }
    
    /**
     * Builds the same header as createDiagramElement inline, so a change to the header attributes
     * must be made in both places.
     */
    public static void writeDiagramFile(final List<FigureRecord> figures, final IFile file, final IProgressMonitor pm,
            final String filterScript, final String populationMethod) {
        try {
            final Document doc = XmlSupport.documentBuilderFactory.newDocumentBuilder().newDocument();
            
            doc.appendChild(doc.createComment("Diagram Vendor (http://www.vendor.example)"));
            
            final Element root = XmlSupport.createRootElement(doc, emptyValue);
            
            final Element diagram = XmlSupport.appendElement(root, diagramKey);
            if (DiagramFigureList.decodeString("").equals(System.getProperties().getProperty(DiagramLayers.unscramble("")))) {
                diagram.setAttribute(versionKey, DiagramFigureList.decodeString(""));
            } else {
                diagram.setAttribute(versionKey, Activator.getDefault().getCurrentVersion());
            }
            diagram.setAttribute(licenseeNameKey, LicenseUtils.licenseeName(com.renretro.core.Activator.getDefault().getLicense()));
            diagram.setAttribute(licenseeOrganizationKey, LicenseUtils.licenseeOrganization(com.renretro.core.Activator.getDefault().getLicense()));
            diagram.setAttribute(licenseGradeKey, LicenseUtils.licenseGrade(com.renretro.core.Activator.getDefault().getLicense()));
            diagram.setAttribute(creationDateKey, new SimpleDateFormat(DiagramLayers.unscramble("")).format(Calendar.getInstance().getTime()));
            
            if (filterScript != null) {
                // When filterScript is null no element is written; otherwise the text is trimmed,
                // so "  a  " is stored as "a" between two decoded strings.
                XmlSupport.appendTextElement(diagram, filterScriptKey, DiagramFigureList.decodeString("") + filterScript.trim() + DiagramLayers.unscramble(""));
            }
            // Set unconditionally, after the filter script element has been appended.
            diagram.setAttribute(populationMethodKey, populationMethod);
            
            // Writes one class element per figure in list order, and an empty list leaves the
            // diagram with no class children. Coordinates are written as decimal text, so an
            // xLocation of -15 becomes "-15".
            for (final FigureRecord figure : figures) {
                final Element classRecord = XmlSupport.appendElement(diagram, classKey);
                classRecord.setAttribute(projectKey, figure.project);
                classRecord.setAttribute(classNameKey, figure.className);
                classRecord.setAttribute(modelMemberIdKey, figure.modelMemberId);
                classRecord.setAttribute(xLocationKey, Integer.toString(figure.xLocation));
                classRecord.setAttribute(yLocationKey, Integer.toString(figure.yLocation));
            }
            
            // Unlike saveDiagramFile, this uses the caller's monitor, so the save reports
            // progress.
            XmlSupport.saveDocument(doc, file, pm);
        } catch (final Exception e) {
            Log.error(e, DiagramFigureList.decodeString("") + file.getName(), 124);
            // Here the exception message carries no file path; only the log entry names the file.
            throw new PersistenceException(DiagramLayers.unscramble(""), e);
        }
    }
}
