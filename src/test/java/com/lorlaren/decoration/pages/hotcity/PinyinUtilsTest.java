package com.lorlaren.decoration.pages.hotcity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The city list groups and sorts cities by the letter PinyinUtils gives. */
@RunWith(RobolectricTestRunner.class)
public class PinyinUtilsTest {

    @Test
    public void firstLetterGroupsCitiesAndMarksLocatedAndHotRows() {
        assertEquals("B", PinyinUtils.getFirstLetter("beijing"));
        assertEquals("S", PinyinUtils.getFirstLetter("Shanghai"));
        assertEquals("定位", PinyinUtils.getFirstLetter("0"));
        assertEquals("热门", PinyinUtils.getFirstLetter("1"));
        assertEquals("定位", PinyinUtils.getFirstLetter(""));
        assertEquals("定位", PinyinUtils.getFirstLetter("#x"));
    }
}
