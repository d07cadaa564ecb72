/*
 * Builds a fixed list of option labels picked by the constructor's type. Types 1 and 2 each have
 * their own set, and any other type gets the default set.
 */
package app.reader;

import java.util.ArrayList;

public final class ChoiceList extends ArrayList
{
   public ChoiceList(int type)
   {
      switch(type) {
         case 1:
            // Seven labels from 70 to 130 in steps of 10, while the default set runs from 70 to
            // 250 in steps of 30.
            add("70");
            add("80");
            add("90");
            add("100");
            add("110");
            add("120");
            add("130");
            break;

         case 2:
            add("1x");
            add("2x");
            add("3x");
            add("5x");
            add("INF");
            break;

         default:
            add("70");
            add("100");
            add("130");
            add("160");
            add("190");
            add("220");
            add("250");
      }
   }
}
