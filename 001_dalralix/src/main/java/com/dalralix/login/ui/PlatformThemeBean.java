/*
 * Maps between a light or dark main theme plus a blue or green tone and the four combined
 * PlatformThemeValue constants. Each bean is created with only its main theme. Its tone stays null
 * until getBeanForSelection writes it from a combined value, and only then can
 * getPlatformThemeValue rebuild that value. getBeanForSelection therefore changes every bean in
 * the list it scans, not just the one it returns.
 */
package com.dalralix.login.ui;

import com.dalralix.login.controller.PlatformThemeValue;

import java.util.List;

public class PlatformThemeBean {

   public enum PlatformToneTheme {
      BLUE,
      GREEN
   }

   public enum PlatformMainTheme {
      LIGHT,
      DARK
   }

   private PlatformMainTheme platformMainTheme;
   private PlatformToneTheme platformToneTheme;

   public PlatformThemeBean(PlatformMainTheme platformMainTheme) {
      this.platformMainTheme = platformMainTheme;
   }

   /**
    * Combines the main theme and the tone. If either is null or unmatched, the code falls through
    * to DARK_GREEN_THEME, which is also what a newly constructed bean returns before its tone is
    * set.
    */
   public PlatformThemeValue getPlatformThemeValue() {
      if (platformMainTheme == PlatformMainTheme.LIGHT) {
         if (platformToneTheme == PlatformToneTheme.BLUE) {
            return PlatformThemeValue.LIGHT_BLUE_THEME;
         } else if (platformToneTheme == PlatformToneTheme.GREEN) {
            return PlatformThemeValue.LIGHT_GREEN_THEME;
         }
      } else if (platformMainTheme == PlatformMainTheme.DARK) {
         if (platformToneTheme == PlatformToneTheme.BLUE) {
            return PlatformThemeValue.DARK_BLUE_THEME;
         } else if (platformToneTheme == PlatformToneTheme.GREEN) {
            return PlatformThemeValue.DARK_GREEN_THEME;
         }
      }
      return PlatformThemeValue.DARK_GREEN_THEME;
   }

   /**
    * Keeps only the tone half of the value and ignores the light or dark half. The value must be
    * non-null, because switching on null throws NullPointerException.
    */
   private void extractPlatformTomeTheme(PlatformThemeValue platformThemeValue) {
      switch (platformThemeValue) {
         case LIGHT_BLUE_THEME:
            case DARK_BLUE_THEME:
               platformToneTheme = PlatformToneTheme.BLUE;
               break;
            case LIGHT_GREEN_THEME:
               case DARK_GREEN_THEME:
                  platformToneTheme = PlatformToneTheme.GREEN;
                  break;
      }
   }

   /**
    * Returns the last bean whose main theme matches the light or dark half of the value, or null
    * if none matches. Example: for beans [LIGHT, DARK] and DARK_BLUE_THEME, both beans get tone
    * BLUE and the DARK bean is returned; its getPlatformThemeValue then gives DARK_BLUE_THEME.
    */
   public static PlatformThemeBean getBeanForSelection(List<PlatformThemeBean> platfromThemes, PlatformThemeValue platformThemeValue) {
      PlatformThemeBean platformThemeBeanToSelect = null;
      for (PlatformThemeBean platformThemeBean : platfromThemes) {
         platformThemeBean.extractPlatformTomeTheme(platformThemeValue);
         PlatformMainTheme platformMainTheme = platformThemeBean.getPlatformMainTheme();

         switch (platformMainTheme) {
            case LIGHT:
               if (platformThemeValue == PlatformThemeValue.LIGHT_BLUE_THEME || platformThemeValue == PlatformThemeValue.LIGHT_GREEN_THEME) {
                  platformThemeBeanToSelect = platformThemeBean;
               }
               break;
            case DARK:
               if (platformThemeValue == PlatformThemeValue.DARK_BLUE_THEME || platformThemeValue == PlatformThemeValue.DARK_GREEN_THEME) {
                  platformThemeBeanToSelect = platformThemeBean;
               }
               break;
         }
      }
      return platformThemeBeanToSelect;
   }

   public PlatformMainTheme getPlatformMainTheme() {
      return platformMainTheme;
   }

   public void setPlatformMainTheme(PlatformMainTheme platformMainTheme) {
      this.platformMainTheme = platformMainTheme;
   }

   @Override
   public String toString() {
      switch (platformMainTheme) {
         case LIGHT:
            return "Light theme";
         case DARK:
            return "Dark theme";
      }
      return "n/a";
   }
}
