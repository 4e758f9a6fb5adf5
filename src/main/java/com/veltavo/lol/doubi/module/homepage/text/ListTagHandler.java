/*
 * Draws HTML lists for Html.fromHtml, which passes unknown tags here. ul, ol and dd push and pop a
 * stack of open list tags; each closing li appends a newline and marks the line just ended with a
 * bullet or a "n. " prefix, indented 15 pixels per nesting level. The ordered count is saved when
 * a list opens and restored when it closes, so a nested list numbers from 1 and the outer one
 * resumes.
 */
package com.veltavo.lol.doubi.module.homepage.text;

import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.Vector;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {

   /**
    * Stack of open list tags; its size is the nesting depth used for indentation.
    */
   private Vector<String> openTags = new Vector<String>();
   /**
    * Number of items closed so far in the innermost list; only ol items use it.
    */
   private int orderedNumber = 0;
   // the numbers of the enclosing lists, restored when a nested list closes
   private Vector<Integer> outerNumbers = new Vector<Integer>();

   private void appendListMarker(Editable text) {
       // An li outside any list gets no marker.
       if (openTags.isEmpty()) {
           return;
       }
       if (openTags.lastElement().equals("ul")) {
           text.append("\n");
           // Finds where the item's line starts: split drops the trailing empty string, so the
           // last piece is the item's text. Example: "ab\ncd" becomes "ab\ncd\n" (length 6), the
           // last piece is "cd", and start = 6 - 2 - 1 = 3, the index of 'c'.
           String[] origtexts = text.toString().split("\n");
           int last = origtexts.length - 1;
           int start = text.length() - origtexts[last].length() - 1;
           // Indent grows with depth, e.g. 30 pixels inside two open lists.
           text.setSpan(new BulletSpan(openTags.size()*15), start, text.length(), 0);
       } else if (openTags.lastElement().equals("ol")) {
           orderedNumber++;
           text.append("\n");
           String[] origtexts = text.toString().split("\n");
           int last = origtexts.length - 1;
           int start = text.length() - origtexts[last].length() - 1;
           // The number goes in at the start of the line, e.g. "2. " for the second item; the
           // margin span then covers the prefix too.
           text.insert(start, orderedNumber + ". ");
           text.setSpan(new LeadingMarginSpan.Standard(openTags.size()*15), start, text.length(), 0);
       }
   }

   @Override
   public void handleTag(boolean opening, String tag, Editable text,
           XMLReader xmlReader) {
       if (tag.equals("ul") || tag.equals("ol") || tag.equals("dd")) {
           if (opening) {
               // Saves the outer list's count and restarts at 0, so the first nested ol item is
               // numbered 1.
               openTags.add(tag);
               outerNumbers.add(orderedNumber);
               orderedNumber = 0;
           } else {
               // Vector.remove(Object) drops the first matching entry in the stack.
               openTags.remove(tag);
               // Restores the enclosing list's count, or 0 when nothing was saved.
               orderedNumber = outerNumbers.isEmpty() ? 0 : outerNumbers.remove(outerNumbers.size() - 1);
           }
       } else if (tag.equals("li") && !opening) {
           appendListMarker(text);
       }
   }

}
