/*
 * Renumbers the footnote markers of a pivot table's visualization specification so that numbers
 * follow the table's layout. getSortedFootnotes builds one ordered list: title texts first, then
 * cell affixes sorted by their where filters, then measure affixes sorted by data order, then
 * footnote label texts. mergeSameFootnotes groups that list by defines reference, keeping
 * first-seen order, and doRenumber gives each group the next number as a marker. doRenumber then
 * rewrites the matching footnote locator texts and re-sorts label texts into the new order.
 * renumberFootnotes records an undo step before any change and redraws unless told to skip;
 * doRenumberFootnotes does neither.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * RenumberFootnotesAction
 */
public class RenumberFootnotesAction extends PTBaseAction
{
  /** Constructor: Create RenumberFootnotesAction */
  public RenumberFootnotesAction(PTInfo pinfo)
  {
    super("RenumberFootnotes", pinfo);
  }

  /** Action performed */
  public void actionPerformed(ActionEvent evt)
  {
    // A menu invocation always records undo and redraws, because skipRefresh is false.
    renumberFootnotes(false);
  }

  /** Renumber footnotes from top to bottom and left to right */
  public void renumberFootnotes(boolean skipRefresh)
  {
    // The list is filled in place by getSortedFootnotes and holds mixed spec types, hence Object.
    // The undo step is added after collection but before doRenumber mutates anything, so undoing
    // restores the old numbering.
    ArrayList<Object> allTextSpecsArr = new ArrayList<Object>();
    //order the footnotes
    LabelSpecification labelSpec = getSortedFootnotes(allTextSpecsArr);
    //add undo here
    mEditorInfo.getUndoManager().addSpecUndo();
    //footnote renumber start
    doRenumber(allTextSpecsArr, labelSpec);
    //table redraw
    if (!skipRefresh)
    {
      // Callers that batch several edits pass true here and redraw once themselves.
      mEditorInfo.redrawTable();
    }
  }

  /** Do renumber . Dont redraw the table here */
  public void doRenumberFootnotes()
  {
    // Unlike renumberFootnotes, this adds no undo entry, so the caller must record one if the
    // change should be undoable.
    ArrayList<Object> allTextSpecsArr = new ArrayList<Object>();
    //order the footnotes
    getSortedFootnotes(allTextSpecsArr);
    //footnote renumber start
    doRenumber(allTextSpecsArr, null);
  }

  /** Do renumber */
  private void doRenumber(ArrayList<Object> allTextSpecsArr, LabelSpecification labelSpec)
  {
    // Merge the same footnotes 
    Map<String, ArrayList> mergeSameFootnotesMap = mergeSameFootnotes(allTextSpecsArr);
    //begin number
    int begNumber = 1;
    //map buld for textspecs' text
    LinkedHashMap<String, String> textspecsTextMap = new LinkedHashMap<String, String>();
    //renumber ordered by top-down & left-right
    for (Iterator<String> iterMapKeys = mergeSameFootnotesMap.keySet().iterator(); iterMapKeys.hasNext();)
    {
      // Numbers run from 1 in the map's key order, one per defines reference. With groups A, B and
      // C in that order, they get 1, 2 and 3 before marker conversion.
      String rewriteValue = String.valueOf(begNumber++);
      //convert the number to the marker format
      rewriteValue = EditorUtil.convertUsesRefToMarker(rewriteValue, mEditorInfo);
      //get keys
      String usesRef = iterMapKeys.next();
      //get same values of key
      ArrayList sameVlues = mergeSameFootnotesMap.get(usesRef);
      // Every member of a group receives the same marker, so a footnote referenced from several
      // places keeps one number.
      Iterator iterVals = sameVlues.iterator();
      //obj of valueArray
      Object obj;
      // renumber start
      while (iterVals.hasNext())
      {
        obj = iterVals.next();
        if (obj instanceof AffixSpecification)
        {
          AffixSpecification affixSpec = (AffixSpecification)obj;
          // The map key is the defines reference. The locator pass and FootnotesReorder later look
          // up uses references against these keys.
          textspecsTextMap.put(usesRef, rewriteValue);
          // check if it is the first marker then just write
          // rewriteValue
          FormatSpecification formatSpec = (FormatSpecification)affixSpec.getParent();
          // Only the first affix of its parent format gets the bare marker; later affixes are
          // prefixed with the separator. For example, a cell with two footnotes shows "1", then
          // the separator followed by "2". The cast requires the affix's parent to be a
          // FormatSpecification.
          if (affixSpec == formatSpec.getAffixes()[0])
          {
            affixSpec.setValue(rewriteValue);
          }
          else
          {
            String lastValue = PTResUtil.getString("FootnoteSeparator");
            affixSpec.setValue(lastValue + rewriteValue);
          }
        }
        else if (obj instanceof TextSpecification)
        {
          TextSpecification textSpec = (TextSpecification)obj;
          textspecsTextMap.put(usesRef, rewriteValue);
          String text = textSpec.getText();
          String lastValue = PTResUtil.getString("FootnoteSeparator");
          // A text that already contained the separator keeps a separator prefix, so markers
          // chained in titles stay visually separated after renumbering.
          if (text.indexOf(lastValue) > -1)
          {
            textSpec.setText(lastValue + rewriteValue);
          }
          else
          {
            textSpec.setText(rewriteValue);
          }
        }
        else if (obj instanceof FootnoteMappingSpecification)
        {
          FootnoteMappingSpecification footnoteMapSpec = (FootnoteMappingSpecification)obj;
          textspecsTextMap.put(usesRef, rewriteValue);
          // Footnote mappings carry their marker as the aesthetic value rather than as text.
          footnoteMapSpec.setToAesthetic(rewriteValue);
        }
      }
    }
    // renumber over
    // reset footnote locator text
    ContainerFrameSpecification containerSpec = EditorUtil.findContainer(mEditorInfo.getVisualizationSpecification());

    // get all footnote locator
    if (containerSpec != null)
    {
      //get orderedTextSpecs
      ArrayList<TextSpecification> orderedTextSpecs = EditorUtil.getOrderedTextSpecs(containerSpec);
      //extract the marker text specs
      ArrayList<TextSpecification> filterTextSpecsArr = EditorUtil.extractMarkerTextSpecs(orderedTextSpecs);
      //ordered uses reference
      ArrayList<String> orderedUsesRefs = new ArrayList<String>();
      //find footnote locators
      for (TextSpecification tsSpec : filterTextSpecsArr)
      {
        //get reference
        String orderedRef = tsSpec.getUsesReference();
        // Only uses references that are non-null and not special markers are collected here.
        if (orderedRef != null && !EditorUtil.isSpecialMarker(orderedRef))
        {
          orderedUsesRefs.add(orderedRef);
        }
      }
      // end
      for (TextSpecification footnoteLocatorSpecSpec : filterTextSpecsArr)
      {
        String usesReference = footnoteLocatorSpecSpec.getUsesReference();
        // Only locators whose uses reference matches a renumbered defines reference are changed,
        // to the marker followed by ". ". Empty or special-marker references, and references with
        // no match, keep their old text.
        if (usesReference != null && usesReference.length() > 0 &&
            !EditorUtil.isSpecialMarker(usesReference)) // should not be a special marker
        {
          String footNoteLocatorText = textspecsTextMap.get(usesReference);
          if (footNoteLocatorText != null)
          {
            footnoteLocatorSpecSpec.setText(footNoteLocatorText + ". ");
          }
        }
      }
      // order the footnotes by their new markers
      Collections.sort(orderedTextSpecs, new FootnotesReorder(textspecsTextMap.keySet()));
      // After sorting, text specs follow the numbering order. A spec whose uses reference is not a
      // key gets index -1 from FootnotesReorder and sorts ahead of all numbered ones.
      for (TextSpecification tsSpec : orderedTextSpecs)
      {
        // Each spec is removed from its parent label and added back in sorted order. The cast
        // requires every parent to be a LabelSpecification.
        LabelSpecification parent = (LabelSpecification)tsSpec.getParent();
        parent.remove(tsSpec);
        parent.addText(tsSpec);
      }
    }
  }

  /** Merge same footnotes */
  private Map<String, ArrayList> mergeSameFootnotes(ArrayList<Object> allTextSpecsArr)
  {
    // Merge the same footnotes to an ordered map, key is 'defines reference', value
    // is
    // array
    Map<String, ArrayList> mergedFootnotes = new LinkedHashMap<String, ArrayList>();
    //loop all specs
    for (Object obj : allTextSpecsArr)
    {
      //Check the spec type
      if (obj instanceof AffixSpecification)
      {
        //get definesReference
        AffixSpecification affixSpec = (AffixSpecification)obj;
        // Null, empty and special-marker references are dropped here, so such specs never receive
        // a number even though getSortedFootnotes collected them.
        String defReference = affixSpec.getDefinesReference();
        //filter here, should not be null, empty or a special marker
        if (defReference != null && defReference.length() > 0 && !EditorUtil.isSpecialMarker(defReference))
        {
          //containsKey,put or add
          if (mergedFootnotes.containsKey(defReference))
          {
            // A repeated reference joins its existing group instead of starting a new one. For
            // input order [A, B, A], the result is {A: [first, third], B: [second]}, so A becomes
            // 1 and B becomes 2.
            mergedFootnotes.get(defReference).add(obj);
          }
          else
          {
            ArrayList newArr = new ArrayList();
            newArr.add(obj);
            mergedFootnotes.put(defReference, newArr);
          }
        }
      }
      else if (obj instanceof TextSpecification)
      {
        //TextSpecification
        TextSpecification textSpec = (TextSpecification)obj;
        String defReference = textSpec.getDefinesReference();
        //filter here, should not be null, empty or a special marker
        if (defReference != null && defReference.length() > 0 && !EditorUtil.isSpecialMarker(defReference))
        {
          //containsKey,put or add
          if (mergedFootnotes.containsKey(defReference))
          {
            mergedFootnotes.get(defReference).add(obj);
          }
          else
          {
            ArrayList newArr = new ArrayList();
            newArr.add(obj);
            mergedFootnotes.put(defReference, newArr);
          }
        }
      }
      else if (obj instanceof FootnoteMappingSpecification)
      {
        //FootnoteMappingSpecification
        FootnoteMappingSpecification footnoteSpec = (FootnoteMappingSpecification)obj;
        String defReference = footnoteSpec.getDefinesReference();
        //filter here, should not be null, empty or a special marker
        if (defReference != null && defReference.length() > 0 && !EditorUtil.isSpecialMarker(defReference))
        {
          //containsKey,put or add
          if (mergedFootnotes.containsKey(defReference))
          {
            mergedFootnotes.get(defReference).add(obj);
          }
          else
          {
            ArrayList newArr = new ArrayList();
            newArr.add(obj);
            mergedFootnotes.put(defReference, newArr);
          }
        }
      }
    }
    // LinkedHashMap keeps the keys in the order they were first met, and doRenumber relies on this
    // for numbering.
    return mergedFootnotes;
  }

  /** getSortedFootnotes */
  private LabelSpecification getSortedFootnotes(ArrayList<Object> allTextSpecsArr)
  {
    //get visualizationSpecification
    VisualizationSpecification visualizationSpec = mEditorInfo.getVisualizationSpecification();
    //LabelSpecs
    LabelSpecification titleLabelSpec = null;
    LabelSpecification footnoteLabelSpec = null;
    // If several labels qualify, the last TITLE label and the last FOOTNOTE label for which
    // isFootnoteLabel is false win.
    LabelSpecification[] labelSpecs =
        (LabelSpecification[])visualizationSpec.findDescendantsOfType(LabelSpecification.class);
    //find title and footnote label
    for (LabelSpecification labelSpec : labelSpecs)
    {
      LabelPurposeType labelPurtp = labelSpec.getLabelPurpose();
      if (labelPurtp == LabelPurposeType.TITLE)
      {
        titleLabelSpec = labelSpec;
      }
      else if (labelPurtp == LabelPurposeType.FOOTNOTE)
      {
        //don't get the message
        if (!BaseTableProperties.isFootnoteLabel(labelSpec))
        {
          footnoteLabelSpec = labelSpec;
        }
      }
    }
    //title
    if (titleLabelSpec != null)
    {
      // Title texts come first in the numbering. Texts are kept when their defines reference is
      // non-null, and empty ones are filtered out later in mergeSameFootnotes.
      ArrayList<TextSpecification> titleTslist = new ArrayList<TextSpecification>(Arrays.asList(titleLabelSpec.getTextSpecifications()));
      for (TextSpecification titleTspec : titleTslist)
      {
        String definesRef = titleTspec.getDefinesReference();
        if (definesRef != null)
        {
          allTextSpecsArr.add(titleTspec);
        }
      }
    }
    // Get all AffixSpecs ordered
    //hold some affixes
    ArrayList<AffixSpecification> varbAffixSpecsArr = new ArrayList<AffixSpecification>();
    //dimension vriable affixes
    ArrayList<AffixInfo> dimVarAffixSpecsArr = new ArrayList<AffixInfo>();

    //get all affixes
    AffixSpecification[] affixSpecs = (AffixSpecification[])visualizationSpec.findDescendantsOfType(AffixSpecification.class);
    // Affixes under a SetCellPropertiesSpecification are cell affixes with where filters.
    // Otherwise they count as measure affixes only if they sit under a FormatMappingSpecification;
    // affixes under neither are ignored.
    for (AffixSpecification affixSpec : affixSpecs)
    {
      //get setcellpropertiesSpec
      SetCellPropertiesSpecification setCellPropSpec = (SetCellPropertiesSpecification)affixSpec.findAncestorOfType(SetCellPropertiesSpecification.class);
      if (setCellPropSpec != null)
      {
        //dimension variable
        AffixInfo affInfo = new AffixInfo();
        // The info is added to the list before it is filled; it is the same object, so the later
        // assignments still show in the list.
        dimVarAffixSpecsArr.add(affInfo);
        affInfo.mAffix = affixSpec;
        //where specs
        WhereSpecification[] whereSpecs = (WhereSpecification[])setCellPropSpec.findDescendantsOfType(WhereSpecification.class);
        for (WhereSpecification whereSpec : whereSpecs)
        {
          // Each where variable maps to its included categories, in the order the where specs are
          // found. RenumberWhereSort compares these keys positionally.
          affInfo.mVarIncludeMap.put(whereSpec.getVariableSpecification(), whereSpec.getIncludeCategories());
        }
      }
      else
      {
        //measure variable
        FormatMappingSpecification formatMapSpec = (FormatMappingSpecification)affixSpec.findAncestorOfType(FormatMappingSpecification.class);
        if (formatMapSpec != null)
        {
          varbAffixSpecsArr.add(affixSpec);
        }
      }
    }
    ArrayList<VariableSpecification> orderedVarbSpecs = new ArrayList<VariableSpecification>();
    // The nests' variable references build the order RenumberWhereSort uses to rank where
    // variables.
    NestSpecification[] tempNestSpecs =
        (NestSpecification[])visualizationSpec.findDescendantsOfType(NestSpecification.class);
    //loop nest specs
    for (NestSpecification nestSpec : tempNestSpecs)
    {
      VariableReferenceSpecification[] varRefSpecs =
          (VariableReferenceSpecification[])nestSpec.findDescendantsOfType(VariableReferenceSpecification.class);
      if (varRefSpecs.length > 0)
      {//last set
        // Each nest's references are appended last to first, so a nest [X, Y, Z] contributes Z, Y,
        // X.
        for (int ii = varRefSpecs.length - 1; ii >= 0; ii--)
        {
          orderedVarbSpecs.add(varRefSpecs[ii].getReference());
        }
      }
    }
    //sort
    Collections.sort(dimVarAffixSpecsArr, new RenumberWhereSort(orderedVarbSpecs));
    //add sorted affixes
    for (AffixInfo info : dimVarAffixSpecsArr)
    {
      // Cell affixes follow the title texts, in where-sorted order.
      allTextSpecsArr.add(info.mAffix);
    }

    //sort, and add measure variable
    if (varbAffixSpecsArr.size() > 0)
    {
      // The variable is taken from the first measure affix's FormatAestheticSpecification only,
      // and every measure affix is sorted against that one variable.
      FormatAestheticSpecification aesSpec = (FormatAestheticSpecification)((AffixSpecification)varbAffixSpecsArr.get(0)).findAncestorOfType(FormatAestheticSpecification.class);
      VariableSpecification varbSpec = aesSpec.getVariable();
      //get sorted affixes
      ArrayList<AffixSpecification> tempSortedAffs = getSortedDataAffix(varbSpec, varbAffixSpecsArr);
      //add sorted
      allTextSpecsArr.addAll(tempSortedAffs);
    }
    //footnotes
    if (footnoteLabelSpec != null)
    {
      ArrayList<TextSpecification> footnoteTslist = new ArrayList<TextSpecification>(Arrays.asList(footnoteLabelSpec.getTextSpecifications()));
      for (TextSpecification fntTspec : footnoteTslist)
      {
        String definesRef = fntTspec.getDefinesReference();
        if (definesRef != null)
        {
          // Footnote label texts come last, so footnotes defined only there are numbered after all
          // markers found in the table.
          allTextSpecsArr.add(fntTspec);
        }
      }
    }
    // Returns null when no suitable footnote label exists.
    return footnoteLabelSpec;
  }

  /** getSortedDataAffix */
  private ArrayList<AffixSpecification> getSortedDataAffix(VariableSpecification varbSpec, ArrayList<AffixSpecification> varbAffixSpecsArr)
  {
    // With an external data processor, the order comes from its first source's numeric column.
    // Otherwise it comes from embedded data in the specification.
    VizDataProcessor dataSource = mEditorInfo.getExternalDataSource();
    if (dataSource != null) // from vizdata
    {
      Collection<?> sources = dataSource.getSources();
      VizDataSource vizdataSource;
      if (sources.size() > 0)
      {
        // Only the first source is read, even if several exist.
        vizdataSource = (VizDataSource)sources.iterator().next();
        double[] doubleValues = vizdataSource.getDoubleColumn(varbSpec.getId());
        // LinkedHashSet keeps the first appearance of each value. Column [3.0, 1.0, 3.0, 2.0]
        // becomes the order 3.0, 1.0, 2.0.
        LinkedHashSet<Double> doValuesSet = new LinkedHashSet<Double>();
        if (doubleValues != null)
        {
          for (double doubleValue : doubleValues)
          {
            doValuesSet.add(doubleValue);
          }
        }
        // Collections.sort is stable, so affixes whose from values rank equal keep their collected
        // order.
        Collections.sort(varbAffixSpecsArr, new RenumberDoubleFromSort(doValuesSet));
      }
    }
    else // from spss data
    {
      DataSpecification[] dspecs = mEditorInfo.getVisualizationSpecification().getDataSpecifications();
      for (DataSpecification dataSpecification : dspecs)
      {
        if ((Object)dataSpecification instanceof EmbeddedSourceSpecification)
        {
          EmbeddedSourceSpecification esSpec = (EmbeddedSourceSpecification)(Object)dataSpecification;
          //the embedded data
          Object[] embedData = esSpec.getData();
          // The column index is resolved by the variable's id. Each column of the embedded data is
          // expected to be an Object array of distinct values.
          int varbColumn = DataManager.getColumnBySourceName(esSpec, varbSpec.getId());
          Object[] distinctValues = (Object[])embedData[varbColumn];
          LinkedHashSet<Object> valuesSet = new LinkedHashSet<Object>(Arrays.asList(distinctValues));
          //sort
          Collections.sort(varbAffixSpecsArr, new RenumberStringFromSort(valuesSet));
        }
      }
    }
    // Returns the same list, sorted in place.
    return varbAffixSpecsArr;
  }

  /** Class to help ordering by from value */
  class RenumberDoubleFromSort implements Comparator
  {
    /**
     * Holds the distinct column values in first-seen order; a value's index is its rank.
     */
    ArrayList mFromValueList = null;

    //constructor
    RenumberDoubleFromSort(LinkedHashSet<Double> fromValueSet)
    {
      mFromValueList = new ArrayList(fromValueSet);
    }

    public int compare(Object obj1, Object obj2)
    {
      AffixSpecification affSpec1 = (AffixSpecification)obj1;
      AffixSpecification affSpec2 = (AffixSpecification)obj2;
      //get parents
      FormatMappingSpecification formatMapSpec1 = (FormatMappingSpecification)affSpec1.getParent().getParent();
      FormatMappingSpecification formatMapSpec2 = (FormatMappingSpecification)affSpec2.getParent().getParent();

      // indexOf matches boxed doubles by equals. A from value missing from the data gives -1, so
      // that affix sorts first. With values [3.0, 1.0], from 1.0 against from 3.0 gives 1 - 0 = 1,
      // so the 3.0 affix comes first.
      int result = mFromValueList.indexOf(formatMapSpec1.getFrom().toDouble()) -
                                      mFromValueList.indexOf(formatMapSpec2.getFrom().toDouble());

      return result;
    }
  } // RenumberDoubleFromSort

  /** Class to help ordering by from value */
  class RenumberStringFromSort implements Comparator
  {
    /**
     * Distinct embedded values in data order, matched against the from value's string form.
     */
    ArrayList<Object> mFromValueList = null;

    //constructor
    RenumberStringFromSort(LinkedHashSet<Object> fromValueSet)
    {
      mFromValueList = new ArrayList<Object>(fromValueSet);
    }

    public int compare(Object obj1, Object obj2)
    {
      AffixSpecification affSpec1 = (AffixSpecification)obj1;
      AffixSpecification affSpec2 = (AffixSpecification)obj2;
      //get parents
      FormatMappingSpecification formatMapSpec1 = (FormatMappingSpecification)affSpec1.getParent().getParent();
      FormatMappingSpecification formatMapSpec2 = (FormatMappingSpecification)affSpec2.getParent().getParent();

      // From values are compared by toString, so they must equal the stored data objects exactly;
      // a value that is not found gets -1 and sorts first.
      int result = mFromValueList.indexOf(formatMapSpec1.getFrom().toString()) -
                                      mFromValueList.indexOf(formatMapSpec2.getFrom().toString());

      return result;
    }
  } // RenumberStringFromSort

  /** Class to help ordering by marker order */
  class FootnotesReorder implements Comparator
  {
    /**
     * Keys come from doRenumber's LinkedHashMap, so list position equals the new number minus one.
     */
    ArrayList<String> mMarkerList = null;

    FootnotesReorder(Set<String> aSet)
    {
      mMarkerList = new ArrayList<String>(aSet);
    }

    public int compare(Object obj1, Object obj2)
    {
      TextSpecification ts1 = ((TextSpecification)obj1);
      TextSpecification ts2 = ((TextSpecification)obj2);
      String refText1 = ts1.getUsesReference();
      String refText2 = ts2.getUsesReference();
      int index1 = mMarkerList.indexOf(refText1);
      int index2 = mMarkerList.indexOf(refText2);
      // Uses references absent from the list give -1 and sort ahead of all numbered ones.
      return index1 - index2;
    }
  }

  /** Class to help ordering by dimension where */
  class RenumberWhereSort implements Comparator
  {
    /**
     * Variables in nest order, as built by getSortedFootnotes; a variable's index is its rank.
     */
    private ArrayList<VariableSpecification> mSortOrderVars;

    RenumberWhereSort(ArrayList<VariableSpecification> aSortOrderVars)
    {
      mSortOrderVars = aSortOrderVars;
    }

    /**
     * Ranks first by where variables, comparing them pairwise by nest rank. Next, the affix with
     * fewer where variables comes first. Last, for each variable in nest order, included
     * categories are compared as integers. For example, {v: ["2"]} precedes {v: ["10"]}, whereas a
     * string comparison would reverse them.
     */
    public int compare(Object obj1, Object obj2)
    {
      AffixInfo info1 = (AffixInfo)obj1;
      AffixInfo info2 = (AffixInfo)obj2;
      String vv1[] = null, vv2[] = null;

      ArrayList aList1 = new ArrayList(info1.mVarIncludeMap.keySet());
      ArrayList aList2 = new ArrayList(info2.mVarIncludeMap.keySet());

      int len = Math.min(aList1.size(), aList2.size());
      VariableSpecification var1,var2;
      int index1,index2;
      // compare the where variables by their nesting order
      for (int ii = 0; ii < len; ii++)
      {
        var1 = (VariableSpecification)aList1.get(ii);
        var2 = (VariableSpecification)aList2.get(ii);//index
        // A variable that is not in the nest order gets -1 and ranks before every nested variable.
        index1 = mSortOrderVars.indexOf(var1);
        index2 = mSortOrderVars.indexOf(var2);
        if(index1<index2 ){
          return -1;
        }else if(index1 >index2){
          return 1;
        }
      }
      // all the same
      if(aList1.size()<aList2.size()){
        return -1;
      }else if(aList1.size()>aList2.size()){
        return 1;
      }
      //compare variable
      for (VariableSpecification aVar : mSortOrderVars)
      {
        //get includeVars
        vv1 = info1.mVarIncludeMap.get(aVar);
        vv2 = info2.mVarIncludeMap.get(aVar);
        if(vv1!=null && vv2!=null){
          int len2 = Math.min(vv1.length, vv2.length);
          for(int ii=0;ii<len2;ii++){
            // Categories must parse as integers; otherwise Integer.parseInt throws
            // NumberFormatException and the sort aborts.
            if(Integer.parseInt(vv1[ii])<Integer.parseInt(vv2[ii])){
              return -1;
            }else if(Integer.parseInt(vv1[ii])>Integer.parseInt(vv2[ii])){
              return 1;
            }else{
              continue;
            }
          }
          if(vv1.length!=vv2.length){
            // When one category list is a prefix of the other, the shorter list comes first: ["1"]
            // precedes ["1", "3"].
            return vv1.length<vv2.length ? -1 : 1;
          }
          continue;
        }
        // An affix that filters on this variable comes before one that does not.
        if(vv1!=null){
          return -1;
        }else if(vv2!=null){
          return 1;
        }        
      }
      //all the not compared return 0
      return 0;
    }
  } // RenumberWhereSort

  /** Class to keep affix info */
  class AffixInfo
  {
    /**
     * The dimension affix being ordered.
     */
    AffixSpecification mAffix;
    /**
     * Where variable to included category codes, kept in insertion order because RenumberWhereSort
     * compares keys by position.
     */
    Map<VariableSpecification, String[]> mVarIncludeMap = new LinkedHashMap<VariableSpecification, String[]>();
  }
}
