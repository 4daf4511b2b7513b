/*
 * Holds two kinds of constant tables for reading styled XML attributes: int arrays listing
 * attribute resource ids in a fixed order, and int positions into such arrays. The values read for
 * an array come back slot by slot in that array's order, so a position constant picks one
 * attribute's value by its place in the list. Apart from the two fields that alias generated R
 * entries, every value is a literal fixed at compile time, so there is no state to set up and no
 * call order to keep. A position means something only together with the array it was counted
 * against.
 */
package eldevik.busplus;

/**
 * Styleable attribute arrays and the indexes of their entries, as used when reading XML attributes.
 */
public final class ResourceIds {
    /**
     * Assigning the array field stores a reference to the generated R.styleable array itself, not
     * a copy, so this field holds whatever id list the resource build produced for that styleable.
     */
    public static final int[] autoCompleteTextView = R.styleable.MaterialAutoCompleteTextView;
    /**
     * Generated R fields named Styleable_attr hold the position of attr inside the Styleable
     * array, so this value indexes the array on the line above. Used with any of the literal
     * arrays below, it would read an unrelated slot.
     */
    public static final int autoCompleteTextViewInputType = R.styleable.MaterialAutoCompleteTextView_android_inputType;


    /**
     * Position constants begin here. Each name is a letter, optionally followed by a digit, and
     * each value is a zero-based slot, so 9 picks the tenth entry. Values repeat freely, as resA0
     * and resA6 are both 9; plain ints allow that, and each is read only against its own array.
     * The digit-0 names climb by one per letter, from 9 at resA0 to 34 at resZ0.
     */
    public static final int resA0 = 9;
    /**
     * The digit-1 names run by one per letter from 3 here to 19 at resQ1. A run like this stays
     * correct only while the array it is used with keeps those entries in the same order:
     * inserting one id before slot 3 would require raising each of these values by one.
     */
    public static final int resA1 = 3;
    /**
     * resA3 and resA4 share the value 2. Equal values are harmless, since a constant only selects
     * a slot in whichever array it is used with.
     */
    public static final int resA3 = 2;
    public static final int resA4 = 2;
    /**
     * The digit-5 names form two separate runs: 1 to 7 from resA5 to resG5, and 0 to 9 from resQ5
     * to resZ5. The runs overlap in value, so resA5 and resR5 both select slot 1.
     */
    public static final int resA5 = 1;
    /**
     * resA6, resB6, resC6 and resD6 step 9, 10, 12, 14 rather than by one, so neighbouring names
     * need not be neighbouring slots.
     */
    public static final int resA6 = 9;
    /**
     * The digit-7 names run 45 to 54 from here to resJ7, then resume at 57 with resK7 and reach 64
     * at resR7. A slot that high exists only in long arrays, such as styleableG6, whose 65 entries
     * give valid slots 0 through 64.
     */
    public static final int resA7 = 45;

    public static final int resB0 = 10;
    public static final int resB1 = 4;
    /**
     * resB2 is 0, the first slot. Zero is the one position valid for every non-empty array,
     * including the one-entry arrays further down.
     */
    public static final int resB2 = 0;
    public static final int resB5 = 2;
    public static final int resB6 = 10;
    public static final int resB7 = 46;

    /**
     * Like the other literals here, these values do not follow changes to the arrays. If an
     * array's order changes, each affected constant has to be edited by hand.
     */
    public static final int resC0 = 11;
    public static final int resC1 = 5;
    public static final int resC2 = 1;
    public static final int resC3 = 1;
    public static final int resC5 = 3;
    public static final int resC6 = 12;
    public static final int resC7 = 47;

    /**
     * The bare-letter names from resD to resJ take 0 through 6, one per letter, forming a block of
     * seven consecutive slots.
     */
    public static final int resD = 0;
    public static final int resD0 = 12;
    public static final int resD1 = 6;
    public static final int resD3 = 2;
    public static final int resD5 = 4;
    public static final int resD6 = 14;
    public static final int resD7 = 48;

    public static final int resE = 1;
    public static final int resE0 = 13;
    public static final int resE1 = 7;
    public static final int resE3 = 3;
    public static final int resE5 = 5;
    public static final int resE7 = 49;

    public static final int resF = 2;
    public static final int resF0 = 14;
    public static final int resF1 = 8;
    public static final int resF3 = 4;
    public static final int resF5 = 6;
    public static final int resF6 = 0;
    public static final int resF7 = 50;

    public static final int resG = 3;
    public static final int resG0 = 15;
    public static final int resG1 = 9;
    /**
     * resG2, resH2 and resI2 take 0, 1, 2, a short run that restarts at zero, unlike the longer
     * digit-0 and digit-1 runs.
     */
    public static final int resG2 = 0;
    /**
     * resF3 is 4 and resG3 is 6, so no constant in this run holds 5. Code that needs that slot
     * must use a literal or a constant from elsewhere.
     */
    public static final int resG3 = 6;
    public static final int resG5 = 7;
    public static final int resG7 = 51;

    public static final int resH = 4;
    public static final int resH0 = 16;
    public static final int resH1 = 10;
    public static final int resH2 = 1;
    public static final int resH3 = 7;
    /**
     * resF6 and resH6 are both 0. From resH6 the digit-6 names climb by one per letter, reaching
     * 18 at resZ6.
     */
    public static final int resH6 = 0;
    public static final int resH7 = 52;

    public static final int resI = 5;
    public static final int resI0 = 17;
    public static final int resI1 = 11;
    public static final int resI2 = 2;
    public static final int resI3 = 8;
    public static final int resI6 = 1;
    public static final int resI7 = 53;

    public static final int resJ = 6;
    public static final int resJ0 = 18;
    public static final int resJ1 = 12;
    public static final int resJ3 = 9;
    public static final int resJ6 = 2;
    public static final int resJ7 = 54;

    /**
     * The K group has no bare-letter name. resK7 is 57, three above resJ7's 54.
     */
    public static final int resK0 = 19;
    public static final int resK1 = 13;
    public static final int resK6 = 3;
    public static final int resK7 = 57;

    /**
     * The bare-letter names from resL to resS take 1 through 8. They overlap in value with the
     * resD to resJ block, which ran 0 through 6.
     */
    public static final int resL = 1;
    public static final int resL0 = 20;
    public static final int resL1 = 14;
    /**
     * The digit-3 names from resL3 to resU3 run 0 through 9, one per letter.
     */
    public static final int resL3 = 0;
    public static final int resL6 = 4;
    public static final int resL7 = 58;

    public static final int resM = 2;
    public static final int resM0 = 21;
    public static final int resM1 = 15;
    public static final int resM3 = 1;
    public static final int resM6 = 5;
    public static final int resM7 = 59;

    public static final int resN = 3;
    public static final int resN0 = 22;
    public static final int resN1 = 16;
    public static final int resN3 = 2;
    public static final int resN6 = 6;
    public static final int resN7 = 60;

    public static final int resO = 4;
    public static final int resO0 = 23;
    public static final int resO1 = 17;
    public static final int resO3 = 3;
    public static final int resO6 = 7;
    public static final int resO7 = 61;

    public static final int resP = 5;
    public static final int resP0 = 24;
    public static final int resP1 = 18;
    public static final int resP3 = 4;
    public static final int resP6 = 8;
    public static final int resP7 = 62;

    public static final int resQ = 6;
    public static final int resQ0 = 25;
    public static final int resQ1 = 19;
    public static final int resQ3 = 5;
    /**
     * resQ5 opens the second digit-5 run at 0, which reaches 9 at resZ5.
     */
    public static final int resQ5 = 0;
    public static final int resQ6 = 9;
    public static final int resQ7 = 63;

    public static final int resR = 7;
    public static final int resR0 = 26;
    public static final int resR3 = 6;
    public static final int resR5 = 1;
    public static final int resR6 = 10;
    public static final int resR7 = 64;

    public static final int resS = 8;
    public static final int resS0 = 27;
    /**
     * resS1 and resT1 restart the digit-1 names at 0 and 1, far below resQ1's 19.
     */
    public static final int resS1 = 0;
    public static final int resS3 = 7;
    public static final int resS5 = 2;
    public static final int resS6 = 11;

    public static final int resT0 = 28;
    public static final int resT1 = 1;
    public static final int resT3 = 8;
    /**
     * resT4 and resZ4 are both 0. Most digit-4 names come in short runs that restart at zero.
     */
    public static final int resT4 = 0;
    public static final int resT5 = 3;
    public static final int resT6 = 12;
    /**
     * resT7, resU7 and resV7 take 0, 1, 2. The next digit-7 value in order is 19 at resLowerA7, so
     * no constant here holds slots 3 through 18 in that sequence.
     */
    public static final int resT7 = 0;

    public static final int resU0 = 29;
    public static final int resU3 = 9;
    public static final int resU5 = 4;
    public static final int resU6 = 13;
    public static final int resU7 = 1;

    public static final int resV0 = 30;
    public static final int resV5 = 5;
    public static final int resV6 = 14;
    public static final int resV7 = 2;

    /**
     * The bare names resW to resZ take 0 to 3, and so do resW3 to resZ3. resW2 and resX2 take 0
     * and 1.
     */
    public static final int resW = 0;
    public static final int resW0 = 31;
    public static final int resW2 = 0;
    public static final int resW3 = 0;
    public static final int resW5 = 6;
    public static final int resW6 = 15;

    public static final int resX = 1;
    public static final int resX0 = 32;
    public static final int resX2 = 1;
    public static final int resX3 = 1;
    public static final int resX5 = 7;
    public static final int resX6 = 16;

    public static final int resY = 2;
    public static final int resY0 = 33;
    public static final int resY3 = 2;
    public static final int resY5 = 8;
    public static final int resY6 = 17;

    public static final int resZ = 3;
    public static final int resZ0 = 34;
    public static final int resZ3 = 3;
    public static final int resZ4 = 0;
    public static final int resZ5 = 9;
    public static final int resZ6 = 18;

    /**
     * The lowercase names use the same letter-plus-digit scheme. Their values are positions in the
     * same sense, with no link to the uppercase name of the same letter.
     */
    public static final int resLowerA0 = 4;
    /**
     * resLowerA1 through resLowerC1 run 35, 36, 37. resLowerD1 then jumps to 39, so 38 has no name
     * in this run.
     */
    public static final int resLowerA1 = 35;
    public static final int resLowerA4 = 4;
    public static final int resLowerA6 = 10;
    /**
     * The lowercase digit-7 names climb by one from 19 here to 44 at resLowerZ7. resA7's 45 then
     * continues the sequence.
     */
    public static final int resLowerA7 = 19;

    public static final int resLowerB0 = 5;
    public static final int resLowerB1 = 36;
    public static final int resLowerB4 = 5;
    public static final int resLowerB6 = 11;
    public static final int resLowerB7 = 20;

    public static final int resLowerC0 = 6;
    public static final int resLowerC1 = 37;
    /**
     * resLowerC3 and resLowerE3 are both 0. From resLowerE3 the run climbs by one to 16 at
     * resLowerU3.
     */
    public static final int resLowerC3 = 0;
    public static final int resLowerC4 = 6;
    public static final int resLowerC5 = 0;
    public static final int resLowerC6 = 12;
    public static final int resLowerC7 = 21;

    public static final int resLowerD0 = 7;
    public static final int resLowerD1 = 39;
    /**
     * resLowerD4 is 10 while resLowerC4 is 6. The lowercase digit-4 names step unevenly, so
     * neighbouring letters do not imply neighbouring slots.
     */
    public static final int resLowerD4 = 10;
    public static final int resLowerD5 = 1;
    public static final int resLowerD6 = 13;
    public static final int resLowerD7 = 22;

    public static final int resLowerE0 = 8;
    public static final int resLowerE1 = 40;
    public static final int resLowerE3 = 0;
    public static final int resLowerE4 = 11;
    public static final int resLowerE5 = 2;
    public static final int resLowerE6 = 14;
    public static final int resLowerE7 = 23;

    public static final int resLowerF0 = 9;
    public static final int resLowerF1 = 41;
    public static final int resLowerF3 = 1;
    public static final int resLowerF5 = 3;
    public static final int resLowerF6 = 15;
    public static final int resLowerF7 = 24;

    public static final int resLowerG0 = 10;
    /**
     * resLowerG2 and resLowerH2 take 0 and 1. A separate run starting at resLowerJ2 restarts at 0.
     */
    public static final int resLowerG2 = 0;
    public static final int resLowerG3 = 2;
    public static final int resLowerG4 = 0;
    public static final int resLowerG5 = 4;
    public static final int resLowerG6 = 16;
    public static final int resLowerG7 = 25;

    public static final int resLowerH0 = 11;
    /**
     * resLowerH1 restarts the lowercase digit-1 names at 0 and climbs to 6 at resLowerN1. Shorter
     * runs follow: 0 and 1 at resLowerQ1 and resLowerR1, 0 to 2 from resLowerT1 to resLowerV1, and
     * 0 to 2 from resLowerX1 to resLowerZ1.
     */
    public static final int resLowerH1 = 0;
    public static final int resLowerH2 = 1;
    public static final int resLowerH3 = 3;
    public static final int resLowerH4 = 1;
    public static final int resLowerH5 = 5;
    public static final int resLowerH6 = 17;
    public static final int resLowerH7 = 26;

    public static final int resLowerI0 = 12;
    public static final int resLowerI1 = 1;
    public static final int resLowerI3 = 4;
    public static final int resLowerI5 = 6;
    public static final int resLowerI6 = 18;
    public static final int resLowerI7 = 27;

    public static final int resLowerJ0 = 13;
    public static final int resLowerJ1 = 2;
    /**
     * From here the lowercase digit-2 names climb by one to 12 at resLowerV2. resLowerW2 and
     * resLowerX2 then take 15 and 16.
     */
    public static final int resLowerJ2 = 0;
    public static final int resLowerJ3 = 5;
    public static final int resLowerJ4 = 0;
    public static final int resLowerJ5 = 7;
    public static final int resLowerJ6 = 19;
    public static final int resLowerJ7 = 28;

    public static final int resLowerK0 = 14;
    public static final int resLowerK1 = 3;
    public static final int resLowerK2 = 1;
    public static final int resLowerK3 = 6;
    public static final int resLowerK4 = 1;
    public static final int resLowerK5 = 8;
    public static final int resLowerK6 = 20;
    public static final int resLowerK7 = 29;

    /**
     * The bare lowercase names from resLowerL to resLowerS take 0 through 7.
     */
    public static final int resLowerL = 0;
    public static final int resLowerL0 = 15;
    public static final int resLowerL1 = 4;
    public static final int resLowerL2 = 2;
    public static final int resLowerL3 = 7;
    public static final int resLowerL5 = 9;
    public static final int resLowerL6 = 21;
    public static final int resLowerL7 = 30;

    public static final int resLowerM = 1;
    public static final int resLowerM0 = 16;
    public static final int resLowerM1 = 5;
    public static final int resLowerM2 = 3;
    public static final int resLowerM3 = 8;
    public static final int resLowerM4 = 0;
    public static final int resLowerM6 = 22;
    public static final int resLowerM7 = 31;

    public static final int resLowerN = 2;
    public static final int resLowerN1 = 6;
    public static final int resLowerN2 = 4;
    public static final int resLowerN3 = 9;
    public static final int resLowerN4 = 1;
    public static final int resLowerN5 = 0;
    public static final int resLowerN6 = 23;
    public static final int resLowerN7 = 32;

    public static final int resLowerO = 3;
    public static final int resLowerO2 = 5;
    public static final int resLowerO3 = 10;
    public static final int resLowerO5 = 1;
    public static final int resLowerO6 = 24;
    public static final int resLowerO7 = 33;

    public static final int resLowerP = 4;
    /**
     * resLowerP0 is 3, the same value resLowerU0 holds in the run that starts at resLowerR0.
     */
    public static final int resLowerP0 = 3;
    public static final int resLowerP2 = 6;
    public static final int resLowerP3 = 11;
    public static final int resLowerP4 = 0;
    public static final int resLowerP5 = 2;
    public static final int resLowerP6 = 25;
    public static final int resLowerP7 = 34;

    public static final int resLowerQ = 5;
    public static final int resLowerQ1 = 0;
    public static final int resLowerQ2 = 7;
    public static final int resLowerQ3 = 12;
    public static final int resLowerQ4 = 1;
    public static final int resLowerQ5 = 3;
    public static final int resLowerQ7 = 35;

    public static final int resLowerR = 6;
    /**
     * resLowerR0 through resLowerZ0 run 0 to 8, one per letter.
     */
    public static final int resLowerR0 = 0;
    public static final int resLowerR1 = 1;
    public static final int resLowerR2 = 8;
    public static final int resLowerR3 = 13;
    public static final int resLowerR4 = 2;
    public static final int resLowerR5 = 4;
    /**
     * resLowerR6 through resLowerZ6 run 0 to 8, mirroring the digit-0 run of the same letters.
     */
    public static final int resLowerR6 = 0;
    public static final int resLowerR7 = 36;

    public static final int resLowerS = 7;
    public static final int resLowerS0 = 1;
    public static final int resLowerS2 = 9;
    public static final int resLowerS3 = 14;
    public static final int resLowerS5 = 5;
    public static final int resLowerS6 = 1;
    public static final int resLowerS7 = 37;

    public static final int resLowerT0 = 2;
    public static final int resLowerT1 = 0;
    public static final int resLowerT2 = 10;
    public static final int resLowerT3 = 15;
    public static final int resLowerT4 = 0;
    public static final int resLowerT5 = 6;
    public static final int resLowerT6 = 2;
    public static final int resLowerT7 = 38;

    public static final int resLowerU0 = 3;
    public static final int resLowerU1 = 1;
    public static final int resLowerU2 = 11;
    public static final int resLowerU3 = 16;
    public static final int resLowerU4 = 1;
    /**
     * resLowerU5 is 9 while resLowerT5 is 6, and resLowerV5 continues at 10.
     */
    public static final int resLowerU5 = 9;
    public static final int resLowerU6 = 3;
    public static final int resLowerU7 = 39;

    /**
     * resLowerV and resLowerW take 0 and 1, restarting the bare lowercase names after resLowerS's
     * 7.
     */
    public static final int resLowerV = 0;
    public static final int resLowerV0 = 4;
    public static final int resLowerV1 = 2;
    public static final int resLowerV2 = 12;
    /**
     * resLowerV3 is 19 after resLowerU3's 16, and resLowerW3 follows at 20.
     */
    public static final int resLowerV3 = 19;
    public static final int resLowerV4 = 2;
    public static final int resLowerV5 = 10;
    public static final int resLowerV6 = 4;
    public static final int resLowerV7 = 40;

    public static final int resLowerW = 1;
    public static final int resLowerW0 = 5;
    /**
     * resLowerW2 is 15 after resLowerV2's 12, and resLowerX2 follows at 16.
     */
    public static final int resLowerW2 = 15;
    public static final int resLowerW3 = 20;
    public static final int resLowerW6 = 5;
    public static final int resLowerW7 = 41;

    public static final int resLowerX0 = 6;
    public static final int resLowerX1 = 0;
    public static final int resLowerX2 = 16;
    public static final int resLowerX6 = 6;
    public static final int resLowerX7 = 42;

    public static final int resLowerY0 = 7;
    public static final int resLowerY1 = 1;
    /**
     * resLowerY3 and resLowerZ3 take 0 and 1, as do resLowerY4 and resLowerZ4 below. Each pair
     * restarts at zero.
     */
    public static final int resLowerY3 = 0;
    public static final int resLowerY4 = 0;
    public static final int resLowerY6 = 7;
    public static final int resLowerY7 = 43;

    public static final int resLowerZ0 = 8;
    public static final int resLowerZ1 = 2;
    public static final int resLowerZ2 = 0;
    public static final int resLowerZ3 = 1;
    public static final int resLowerZ4 = 1;
    public static final int resLowerZ5 = 0;
    public static final int resLowerZ6 = 8;
    public static final int resLowerZ7 = 44;

    /**
     * The attribute-id arrays begin here. This one has 29 entries, so valid slots are 0 through
     * 28. Its ids ascend, which the framework's attribute lookup expects. A new id must go in at
     * its sorted place, and any position constant used with this array at or after that place then
     * grows by one.
     */
    public static final int styleableLowerA[] = new int[] {
            2130968653, 2130968660, 2130968661, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857,
            2130968858, 2130968897, 2130968923, 2130968924, 2130968957, 2130969049, 2130969056, 2130969064,
            2130969065, 2130969068, 2130969088, 2130969108, 2130969231, 2130969323, 2130969379, 2130969397,
            2130969398, 2130969535, 2130969539, 2130969663, 2130969675
            };
    /**
     * A single entry: only slot 0 exists, so a position constant above 0 would fall outside it.
     */
    public static final int styleableLowerB[] = new int[] {
            16842931
            };
    /**
     * A single entry, so slot 0 is its only position.
     */
    public static final int styleableLowerC[] = new int[] {
            16843071
            };
    /**
     * Holds no ids, so no position constant is valid for it, and the values read for it have no
     * slots to index.
     */
    public static final int styleableLowerD[] = new int[] {
            };
    /**
     * Six entries. Its first two ids match slots 0 and 1 of styleableLowerA, but 2130969049 is
     * slot 3 here and slot 13 there. A position is therefore not portable between arrays, even
     * when they share ids.
     */
    public static final int styleableLowerE[] = new int[] {
            2130968653, 2130968660, 2130968799, 2130969049, 2130969539, 2130969675
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableLowerF[] = new int[] {
            2130968981, 2130969094
            };
    /**
     * Eight entries, slots 0 through 7.
     */
    public static final int styleableLowerG[] = new int[] {
            16842994, 2130968714, 2130968715, 2130969219, 2130969220, 2130969319, 2130969469, 2130969482
            };
    /**
     * Six entries, identical in content to styleableJ5. They are still two distinct array objects,
     * so an identity comparison tells them apart.
     */
    public static final int styleableLowerH[] = new int[] {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
            };
    /**
     * Two entries. Its second id, 16843161, is also slot 0 of styleableLowerJ and the only entry
     * of styleableK5.
     */
    public static final int styleableLowerI[] = new int[] {
            16842960, 16843161
            };
    /**
     * Four entries, slots 0 through 3. It shares its first id with styleableLowerI, where that id
     * sits at slot 1.
     */
    public static final int styleableLowerJ[] = new int[] {
            16843161, 16843849, 16843850, 16843851
            };
    /**
     * Eight entries. The values read for it follow this exact order, so slot 3 corresponds to
     * 2130968957.
     */
    public static final int styleableLowerK[] = new int[] {
            16842964, 16843919, 16844096, 2130968957, 2130968982, 2130969209, 2130969210, 2130969528
            };
    /**
     * Four entries, slots 0 through 3.
     */
    public static final int styleableLowerT[] = new int[] {
            2130969522, 2130969523, 2130969525, 2130969526
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableLowerU[] = new int[] {
            2130969206, 2130969207
            };
    /**
     * Four entries. Its first id is below the rest, keeping the ascending order.
     */
    public static final int styleableLowerX[] = new int[] {
            16843033, 2130969513, 2130969661, 2130969662
            };
    /**
     * Four entries, slots 0 through 3.
     */
    public static final int styleableLowerY[] = new int[] {
            16843074, 2130969655, 2130969656, 2130969657
            };
    /**
     * Seven entries. Its first id, 16842804, also opens styleableA and styleableLowerQ0.
     */
    public static final int styleableLowerZ[] = new int[] {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
            };
    /**
     * 21 entries, so valid slots are 0 through 20.
     */
    public static final int styleableA[] = new int[] {
            16842804, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968932, 2130968933,
            2130968934, 2130968935, 2130968937, 2130968938, 2130968939, 2130968940, 2130969006, 2130969028,
            2130969037, 2130969132, 2130969212, 2130969597, 2130969631
            };
    /**
     * 127 entries, so valid slots run 0 through 126. This is one of the few arrays here long
     * enough for every position constant in this class, including the digit-7 values up to 64.
     */
    public static final int styleableB[] = new int[] {
            16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968614, 2130968621, 2130968622, 2130968623, 2130968624, 2130968645,
            2130968689, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968717, 2130968718,
            2130968748, 2130968757, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812,
            2130968813, 2130968820, 2130968821, 2130968828, 2130968868, 2130968914, 2130968919, 2130968920,
            2130968925, 2130968927, 2130968942, 2130968943, 2130968946, 2130968947, 2130968949, 2130969064,
            2130969082, 2130969215, 2130969216, 2130969217, 2130969218, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969352, 2130969353,
            2130969354, 2130969378, 2130969380, 2130969409, 2130969412, 2130969413, 2130969414, 2130969444,
            2130969447, 2130969449, 2130969450, 2130969504, 2130969505, 2130969562, 2130969608, 2130969610,
            2130969611, 2130969612, 2130969614, 2130969615, 2130969616, 2130969617, 2130969625, 2130969626,
            2130969677, 2130969678, 2130969679, 2130969680, 2130969741, 2130969762, 2130969763, 2130969764,
            2130969765, 2130969766, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771
            };
    /**
     * Seven entries, slots 0 through 6.
     */
    public static final int styleableC[] = new int[] {
            2130968654, 2130968664, 2130968666, 2130969066, 2130969267, 2130969330, 2130969740
            };
    /**
     * Nine entries, slots 0 through 8.
     */
    public static final int styleableK[] = new int[] {
            16843065, 2130969054, 2130969089, 2130969280, 2130969461, 2130969463, 2130969688, 2130969691,
            2130969693
            };
    /**
     * Eleven entries. Its last three ids also appear in styleableV and styleableM2 at different
     * slots.
     */
    public static final int styleableT[] = new int[] {
            2130968662, 2130968957, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130969057,
            2130969344, 2130969346, 2130969347
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableU[] = new int[] {
            2130969103
            };
    /**
     * 18 entries. 2130969344 sits at slot 12 here but at slot 8 in styleableT and slot 0 in
     * styleableM2.
     */
    public static final int styleableV[] = new int[] {
            16843039, 16843840, 2130968662, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680,
            2130968682, 2130968683, 2130968684, 2130969044, 2130969344, 2130969346, 2130969347, 2130969350,
            2130969454, 2130969457
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableLowerN0[] = new int[] {
            2130968628
            };
    /**
     * Thirteen entries, slots 0 through 12.
     */
    public static final int styleableLowerO0[] = new int[] {
            16843071, 16843072, 2130968728, 2130968729, 2130968730, 2130968732, 2130968733, 2130968734,
            2130968859, 2130968860, 2130968862, 2130968863, 2130968865
            };
    /**
     * 42 entries, so valid slots are 0 through 41.
     */
    public static final int styleableLowerQ0[] = new int[] {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968751, 2130968752,
            2130968755, 2130968756, 2130968758, 2130968759, 2130968760, 2130968762, 2130968763, 2130968764,
            2130968765, 2130968766, 2130968767, 2130968768, 2130968773, 2130968774, 2130968775, 2130968777,
            2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130968971,
            2130969055, 2130969069, 2130969074, 2130969427, 2130969454, 2130969457, 2130969465, 2130969627,
            2130969636
            };
    /**
     * Seven entries, slots 0 through 6.
     */
    public static final int styleableLowerG1[] = new int[] {
            2130968750, 2130968769, 2130968770, 2130968771, 2130969451, 2130969483, 2130969485
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableLowerO1[] = new int[] {
            2130969090, 2130969092, 2130969093
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableLowerP1[] = new int[] {
            2130968788, 2130968791
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableLowerS1[] = new int[] {
            2130968789, 2130969258, 2130969452
            };
    /**
     * Twenty entries, slots 0 through 19.
     */
    public static final int styleableLowerW1[] = new int[] {
            2130968803, 2130968804, 2130968866, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988,
            2130968989, 2130968990, 2130968993, 2130969039, 2130969270, 2130969434, 2130969436, 2130969529,
            2130969663, 2130969665, 2130969666, 2130969676
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableR1[] = new int[] {
            2130969144, 2130969145
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableU1[] = new int[] {
            16843173, 16843551, 2130968629
            };
    /**
     * Four entries, slots 0 through 3.
     */
    public static final int styleableV1[] = new int[] {
            16843015, 2130968712, 2130968719, 2130968720
            };
    /**
     * A long array that shares many ids with styleableX1, styleableZ1 and styleableS2, at
     * differing slots. For example, 16842972 is slot 2 here but slot 6 in styleableX1.
     */
    public static final int styleableW1[] = new int[] {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968634,
            2130968671, 2130968672, 2130968673, 2130968746, 2130968848, 2130968849, 2130968931, 2130969008,
            2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016,
            2130969017, 2130969018, 2130969019, 2130969020, 2130969022, 2130969023, 2130969024, 2130969025,
            2130969026, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152,
            2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160,
            2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168,
            2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176,
            2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969193,
            2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
            2130969204, 2130969208, 2130969313, 2130969314, 2130969360, 2130969368, 2130969376, 2130969402,
            2130969403, 2130969404, 2130969696, 2130969698, 2130969700, 2130969746
            };
    /**
     * Same family as styleableW1. The five extra ids after its first entry push each shared id
     * several slots later than in styleableW1.
     */
    public static final int styleableX1[] = new int[] {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968671, 2130968672, 2130968673,
            2130968746, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968845, 2130968848,
            2130968849, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014,
            2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969022, 2130969023,
            2130969024, 2130969025, 2130969026, 2130969138, 2130969146, 2130969147, 2130969148, 2130969149,
            2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157,
            2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165,
            2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
            2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181,
            2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
            2130969190, 2130969191, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
            2130969199, 2130969200, 2130969201, 2130969204, 2130969205, 2130969208
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableY1[] = new int[] {
            2130968851, 2130969372
            };
    /**
     * Matches styleableW1 through slot 12. 16843189 and 16843190 then take slots 13 and 14, so
     * from 16843551 on, each shared id sits two slots later here than in styleableW1, at least up
     * to that point.
     */
    public static final int styleableZ1[] = new int[] {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968633, 2130968634, 2130968671, 2130968672, 2130968673, 2130968746, 2130968844, 2130968848,
            2130968849, 2130968913, 2130968931, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012,
            2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020,
            2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969146, 2130969147, 2130969148,
            2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156,
            2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969165,
            2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
            2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181,
            2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969188, 2130969189, 2130969190,
            2130969191, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
            2130969200, 2130969201, 2130969204, 2130969208, 2130969313, 2130969314, 2130969360, 2130969368,
            2130969376, 2130969404, 2130969698, 2130969700
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableLowerA2[] = new int[] {
            2130969128, 2130969527
            };
    /**
     * Seven entries. It starts with the same id that forms the whole of styleableLowerB.
     */
    public static final int styleableLowerB2[] = new int[] {
            16842931, 2130969141, 2130969142, 2130969143, 2130969192, 2130969202, 2130969203
            };
    /**
     * Eleven entries, slots 0 through 10.
     */
    public static final int styleableLowerC2[] = new int[] {
            2130968643, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968898,
            2130968899, 2130968900, 2130969277
            };
    /**
     * Eight entries, slots 0 through 7.
     */
    public static final int styleableLowerD2[] = new int[] {
            2130968640, 2130968641, 2130968668, 2130968806, 2130968936, 2130969043, 2130969503, 2130969643
            };
    /**
     * Six entries, slots 0 through 5.
     */
    public static final int styleableLowerE2[] = new int[] {
            2130968802, 2130968957, 2130968991, 2130969055, 2130969465, 2130969480
            };
    /**
     * Two entries. Its slot 0 holds the only id of styleableLowerY2.
     */
    public static final int styleableLowerF2[] = new int[] {
            2130968674, 2130968675
            };
    /**
     * 17 entries, so valid slots are 0 through 16.
     */
    public static final int styleableLowerI2[] = new int[] {
            16842766, 2130968662, 2130968663, 2130968688, 2130968957, 2130968971, 2130968999, 2130969000,
            2130969055, 2130969067, 2130969269, 2130969395, 2130969427, 2130969454, 2130969457, 2130969465,
            2130969733
            };
    /**
     * One entry, the same id as slot 0 of styleableLowerF2, held in a separate array object.
     */
    public static final int styleableLowerY2[] = new int[] {
            2130968674
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableA2[] = new int[] {
            2130969117, 2130969213
            };
    /**
     * Seven consecutive ids, slots 0 through 6.
     */
    public static final int styleableD2[] = new int[] {
            2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035
            };
    /**
     * Ten entries, slots 0 through 9.
     */
    public static final int styleableE2[] = new int[] {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969027, 2130969036, 2130969037, 2130969038,
            2130969705
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableF2[] = new int[] {
            16843017, 16843264, 2130969040
            };
    /**
     * Twelve entries, slots 0 through 11.
     */
    public static final int styleableJ2[] = new int[] {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableK2[] = new int[] {
            16843173, 16844052
            };
    /**
     * Fourteen entries, slots 0 through 13.
     */
    public static final int styleableL2[] = new int[] {
            2130968631, 2130968685, 2130968705, 2130968867, 2130968888, 2130969083, 2130969084, 2130969085,
            2130969086, 2130969342, 2130969429, 2130969430, 2130969431, 2130969748
            };
    /**
     * Four entries, each of which also appears in styleableV at slots 12 through 15.
     */
    public static final int styleableM2[] = new int[] {
            2130969344, 2130969346, 2130969347, 2130969350
            };
    /**
     * 19 entries, slots 0 through 18.
     */
    public static final int styleableN2[] = new int[] {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968890, 2130969042, 2130969313, 2130969315, 2130969696, 2130969698,
            2130969700
            };
    /**
     * 21 entries. It and styleableQ2 agree through slot 15 and then diverge: 2130969750 is slot 16
     * here and slot 17 there.
     */
    public static final int styleableO2[] = new int[] {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968890, 2130969042, 2130969313, 2130969315, 2130969698, 2130969700, 2130969750,
            2130969751, 2130969752, 2130969753, 2130969754
            };
    /**
     * Twelve entries, slots 0 through 11.
     */
    public static final int styleableP2[] = new int[] {
            2130968890, 2130968931, 2130969042, 2130969126, 2130969315, 2130969360, 2130969362, 2130969363,
            2130969364, 2130969365, 2130969486, 2130969698
            };
    /**
     * 21 entries. Up to slot 15 it matches styleableO2. Slot 16 holds 2130969749, which
     * styleableO2 lacks, so the later ids shift by one.
     */
    public static final int styleableQ2[] = new int[] {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968890, 2130969042, 2130969313, 2130969315, 2130969698, 2130969700, 2130969749,
            2130969750, 2130969751, 2130969752, 2130969753
            };
    /**
     * Thirteen entries, slots 0 through 12.
     */
    public static final int styleableR2[] = new int[] {
            2130969042, 2130969315, 2130969316, 2130969317, 2130969332, 2130969334, 2130969335, 2130969702,
            2130969703, 2130969704, 2130969743, 2130969744, 2130969745
            };
    /**
     * A long array sharing its leading ids with styleableW1's family, with fewer entries before
     * the shared block.
     */
    public static final int styleableS2[] = new int[] {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968671, 2130968672, 2130968673, 2130968746, 2130968848, 2130968849, 2130969146, 2130969147,
            2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
            2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163,
            2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171,
            2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179,
            2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188,
            2130969189, 2130969190, 2130969191, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
            2130969198, 2130969199, 2130969200, 2130969201, 2130969204, 2130969208, 2130969268, 2130969272,
            2130969279, 2130969283
            };
    /**
     * Nine entries, slots 0 through 8.
     */
    public static final int styleableT2[] = new int[] {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130968924, 2130968926, 2130969274, 2130969464
            };
    /**
     * Four entries. It starts with the same id as styleableLowerB.
     */
    public static final int styleableU2[] = new int[] {
            16842931, 16842996, 16842997, 16843137
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableV2[] = new int[] {
            2130969087, 2130969091
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableY2[] = new int[] {
            16843436, 16843437
            };
    /**
     * Four entries, slots 0 through 3.
     */
    public static final int styleableZ2[] = new int[] {
            2130968655, 2130968656, 2130968657, 2130968658
            };
    /**
     * Five entries, slots 0 through 4.
     */
    public static final int styleableLowerA3[] = new int[] {
            2130969235, 2130969236, 2130969237, 2130969238, 2130969239
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableLowerB3[] = new int[] {
            16843296
            };
    /**
     * 21 entries, slots 0 through 20.
     */
    public static final int styleableLowerD3[] = new int[] {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968662, 2130968663, 2130968876,
            2130968957, 2130969068, 2130969070, 2130969071, 2130969072, 2130969075, 2130969076, 2130969427,
            2130969454, 2130969457, 2130969531, 2130969532
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableX3[] = new int[] {
            2130968749, 2130969451, 2130969485
            };
    /**
     * Ten entries, slots 0 through 9.
     */
    public static final int styleableB3[] = new int[] {
            16843277, 2130968901, 2130968902, 2130968903, 2130968904, 2130969329, 2130969411, 2130969772,
            2130969773, 2130969774
            };
    /**
     * Ten entries. Its first four ids also sit at slots 1 through 4 of styleableLowerD3.
     */
    public static final int styleableK3[] = new int[] {
            16843191, 16843192, 16843193, 16843194, 2130969101, 2130969110, 2130969111, 2130969118,
            2130969119, 2130969123
            };
    /**
     * Twelve entries, slots 0 through 11.
     */
    public static final int styleableV3[] = new int[] {
            16843237, 2130968731, 2130968751, 2130968753, 2130968754, 2130968755, 2130969427, 2130969454,
            2130969457, 2130969524, 2130969531, 2130969532
            };
    /**
     * Two entries, identical in content to styleableLowerI4 but a separate array object.
     */
    public static final int styleableLowerF4[] = new int[] {
            2130968719, 2130969734
            };
    /**
     * Same two ids as styleableLowerF4, in the same order.
     */
    public static final int styleableLowerI4[] = new int[] {
            2130968719, 2130969734
            };
    /**
     * Two entries. These two ids also appear side by side in several longer arrays, at different
     * slots.
     */
    public static final int styleableLowerL4[] = new int[] {
            2130969454, 2130969457
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableLowerO4[] = new int[] {
            16843958, 16844159, 2130969212
            };
    /**
     * Three entries. Its last two ids match styleableLowerO4's, and only slot 0 differs.
     */
    public static final int styleableLowerS4[] = new int[] {
            16842804, 16844159, 2130969212
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableLowerW4[] = new int[] {
            2130968790, 2130969127
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableLowerX4[] = new int[] {
            2130969322, 2130969536, 2130969664
            };
    /**
     * Six entries, slots 0 through 5.
     */
    public static final int styleableB4[] = new int[] {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
            };
    /**
     * 23 entries, slots 0 through 22.
     */
    public static final int styleableC4[] = new int[] {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968630, 2130968852,
            2130969075, 2130969076, 2130969331, 2130969462, 2130969682
            };
    /**
     * Nine entries, slots 0 through 8.
     */
    public static final int styleableD4[] = new int[] {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969394, 2130969533
            };
    /**
     * Six consecutive ids, slots 0 through 5.
     */
    public static final int styleableE4[] = new int[] {
            2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289
            };
    /**
     * Ten entries, slots 0 through 9.
     */
    public static final int styleableF4[] = new int[] {
            2130968633, 2130968634, 2130968931, 2130969312, 2130969314, 2130969360, 2130969402, 2130969403,
            2130969404, 2130969698
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableG4[] = new int[] {
            2130969333, 2130969336
            };
    /**
     * Six entries, slots 0 through 5.
     */
    public static final int styleableH4[] = new int[] {
            2130968638, 2130968889, 2130969138, 2130969290, 2130969313, 2130969466
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableI4[] = new int[] {
            2130968905, 2130969139
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableJ4[] = new int[] {
            2130969594, 2130969595, 2130969596
            };
    /**
     * Eleven entries, slots 0 through 10.
     */
    public static final int styleableK4[] = new int[] {
            2130968662, 2130968957, 2130969100, 2130969105, 2130969106, 2130969109, 2130969121, 2130969122,
            2130969123, 2130969131, 2130969275
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableL4[] = new int[] {
            2130969048, 2130969276
            };
    /**
     * 23 entries, slots 0 through 22.
     */
    public static final int styleableM4[] = new int[] {
            16842964, 16842973, 16843039, 2130968957, 2130969048, 2130969100, 2130969102, 2130969104,
            2130969105, 2130969106, 2130969107, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114,
            2130969115, 2130969116, 2130969120, 2130969123, 2130969275, 2130969454, 2130969457
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableN4[] = new int[] {
            2130968787, 2130969593
            };
    /**
     * 19 entries, slots 0 through 18.
     */
    public static final int styleableO4[] = new int[] {
            2130968644, 2130968928, 2130968929, 2130968930, 2130969211, 2130969264, 2130969271, 2130969318,
            2130969327, 2130969338, 2130969428, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511,
            2130969683, 2130969684, 2130969685
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableP4[] = new int[] {
            16843126, 16843465, 2130969341
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableQ4[] = new int[] {
            2130969521
            };
    /**
     * Five entries, slots 0 through 4.
     */
    public static final int styleableR4[] = new int[] {
            16842972, 16843551, 2130969180, 2130969313, 2130969746
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableS4[] = new int[] {
            2130969258
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableU4[] = new int[] {
            2130969281, 2130969739
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableV4[] = new int[] {
            2130969343, 2130969349
            };
    /**
     * Twelve entries, slots 0 through 11.
     */
    public static final int styleableW4[] = new int[] {
            16842948, 16842987, 16842993, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005,
            2130969140, 2130969426, 2130969502, 2130969514
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableX4[] = new int[] {
            2130969096
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableY4[] = new int[] {
            2130968681
            };
    /**
     * 17 entries, slots 0 through 16.
     */
    public static final int styleableLowerA5[] = new int[] {
            16842970, 16843039, 16843296, 16843364, 2130968792, 2130968843, 2130968906, 2130969045,
            2130969077, 2130969137, 2130969405, 2130969406, 2130969442, 2130969443, 2130969534, 2130969543,
            2130969747
            };
    /**
     * Ten entries, slots 0 through 9.
     */
    public static final int styleableLowerB5[] = new int[] {
            2130968871, 2130968872, 2130968873, 2130968874, 2130968875, 2130968877, 2130968878, 2130968879,
            2130968880, 2130968881
            };
    /**
     * Eleven entries, slots 0 through 10. styleableM5b below is a separate, unrelated array.
     */
    public static final int styleableM5[] = new int[] {
            2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130969454,
            2130969457, 2130969531, 2130969532
            };
    /**
     * 22 entries, slots 0 through 21.
     */
    public static final int styleableW5[] = new int[] {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130969046, 2130969047, 2130969129, 2130969130,
            2130969644, 2130969645, 2130969646, 2130969647, 2130969648, 2130969652, 2130969653, 2130969654,
            2130969658, 2130969688, 2130969689, 2130969690, 2130969692
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableX5[] = new int[] {
            2130969488, 2130969489, 2130969490
            };
    /**
     * Eight entries, slots 0 through 7.
     */
    public static final int styleableY5[] = new int[] {
            16843039, 2130968612, 2130968635, 2130968659, 2130968662, 2130968663, 2130968957, 2130969265
            };
    /**
     * Five entries, slots 0 through 4.
     */
    public static final int styleableH5[] = new int[] {
            16842930, 16843126, 16843131, 16843362, 2130969379
            };
    /**
     * Two entries, slots 0 and 1.
     */
    public static final int styleableI5[] = new int[] {
            16842960, 2130968850
            };
    /**
     * Same six ids as styleableLowerH, in the same order.
     */
    public static final int styleableJ5[] = new int[] {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableK5[] = new int[] {
            16843161
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableL5[] = new int[] {
            2130968907
            };
    /**
     * Fourteen entries, slots 0 through 13.
     */
    public static final int styleableM5b[] = new int[] {
            16843044, 16843045, 16843074, 2130969468, 2130969506, 2130969558, 2130969559, 2130969563,
            2130969649, 2130969650, 2130969651, 2130969687, 2130969694, 2130969695
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableN5[] = new int[] {
            2130969734
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableO5[] = new int[] {
            16842754, 16842994, 16843087
            };
    /**
     * 26 entries, slots 0 through 25.
     */
    public static final int styleableP5[] = new int[] {
            2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573,
            2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581,
            2130969582, 2130969583, 2130969584, 2130969585, 2130969586, 2130969587, 2130969588, 2130969590,
            2130969591, 2130969592
            };
    /**
     * 16 entries. Its last four ids also end styleableA.
     */
    public static final int styleableQ6[] = new int[] {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969028, 2130969037, 2130969597, 2130969631
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableE6[] = new int[] {
            2130969629
            };
    /**
     * 65 entries, so valid slots are 0 through 64, matching the highest position constant in this
     * class, resR7.
     */
    public static final int styleableG6[] = new int[] {
            16842766, 16842906, 16843039, 16843071, 16843088, 2130968694, 2130968695, 2130968696, 2130968697,
            2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968882,
            2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968963, 2130968964, 2130968965,
            2130968966, 2130968967, 2130968968, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978,
            2130968979, 2130968980, 2130968983, 2130969050, 2130969051, 2130969052, 2130969053, 2130969060,
            2130969061, 2130969062, 2130969063, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359,
            2130969369, 2130969370, 2130969371, 2130969391, 2130969392, 2130969393, 2130969454, 2130969457,
            2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969540, 2130969541, 2130969542
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableS7[] = new int[] {
            16842804, 2130968969, 2130968970
            };
    /**
     * 30 entries, slots 0 through 29.
     */
    public static final int styleableW7[] = new int[] {
            16842927, 16843072, 2130968713, 2130968800, 2130968801, 2130968853, 2130968854, 2130968855,
            2130968856, 2130968857, 2130968858, 2130969231, 2130969232, 2130969266, 2130969275, 2130969320,
            2130969321, 2130969379, 2130969535, 2130969537, 2130969538, 2130969663, 2130969667, 2130969668,
            2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674
            };
    /**
     * Seven entries, slots 0 through 6.
     */
    public static final int styleableX7[] = new int[] {
            16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968662
            };
    /**
     * Twelve entries, slots 0 through 11.
     */
    public static final int styleableY7[] = new int[] {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969696
            };
    /**
     * Eleven entries, slots 0 through 10.
     */
    public static final int styleableZ7[] = new int[] {
            16842960, 2130968651, 2130968846, 2130968847, 2130968945, 2130969139, 2130969310, 2130969360,
            2130969515, 2130969697, 2130969699
            };
    /**
     * Five entries. Its first id is also slot 1 of styleableI5.
     */
    public static final int styleableLowerA8[] = new int[] {
            2130968850, 2130969420, 2130969421, 2130969422, 2130969423
            };
    /**
     * Five entries, slots 0 through 4.
     */
    public static final int styleableLowerB8[] = new int[] {
            16842752, 16842970, 2130969345, 2130969348, 2130969641
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableLowerC8[] = new int[] {
            16842964, 2130968662, 2130968663
            };
    /**
     * One entry, so only slot 0.
     */
    public static final int styleableLowerD8[] = new int[] {
            16842948
            };
    /**
     * Three entries, slots 0 through 2.
     */
    public static final int styleableLowerE8[] = new int[] {
            16842960, 16842994, 16842995
            };
}
