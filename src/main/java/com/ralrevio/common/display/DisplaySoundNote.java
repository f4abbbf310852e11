/*
 * Names musical notes by letter, accidental and octave, each with its frequency in hertz. It also
 * has a rest and three non-note actions that reuse the same numeric field. fromName turns text
 * into a constant, treating anything it cannot match as the rest.
 */
package com.ralrevio.common.display;

enum DisplaySoundNote {
    // Notes
    C0  (16.35),    C1  (32.7),     C2  (65.41),    C3  (130.8),    C4  (261.6),    C5  (523.3),    C6  (1047),     C7  (2093),     C8  (4186),
    /**
     * Sharps are spelled with s (Cs, Fs, Gs) and flats with b (Eb, Bb); only these spellings exist
     * as constants.
     */
    Cs0 (17.32),    Cs1 (34.65),    Cs2 (69.3),     Cs3 (138.6),    Cs4 (277.2),    Cs5 (554.4),    Cs6 (1109),     Cs7 (2217),     Cs8 (4435),
    D0  (18.35),    D1  (36.71),    D2  (73.42),    D3  (146.8),    D4  (293.7),    D5  (587.3),    D6  (1175),     D7  (2349),     D8  (4699),
    Eb0 (19.45),    Eb1 (38.89),    Eb2 (77.78),    Eb3 (155.6),    Eb4 (311.1),    Eb5 (622.3),    Eb6 (1245),     Eb7 (2489),     Eb8 (4978),
    E0  (20.6),     E1  (41.2),     E2  (82.41),    E3  (164.8),    E4  (329.6),    E5  (659.3),    E6  (1319),     E7  (2637),     E8  (5274),
    F0  (21.83),    F1  (43.65),    F2  (87.31),    F3  (174.6),    F4  (349.2),    F5  (698.5),    F6  (1397),     F7  (2794),     F8  (5588),
    Fs0 (23.12),    Fs1 (46.25),    Fs2 (92.5),     Fs3 (185),      Fs4 (370),      Fs5 (740),      Fs6 (1480),     Fs7 (2960),     Fs8 (5920),
    G0  (24.5),     G1  (49),       G2  (98),       G3  (196),      G4  (392),      G5  (784),      G6  (1568),     G7  (3136),     G8  (6272),
    Gs0 (25.96),    Gs1 (51.91),    Gs2 (103.8),    Gs3 (207.7),    Gs4 (415.3),    Gs5 (830.6),    Gs6 (1661),     Gs7 (3322),     Gs8 (6645),
    A0  (27.5),     A1  (55),       A2  (110),      A3  (220),      A4  (440),      A5  (880),      A6  (1760),     A7  (3520),     A8  (7040),
    Bb0 (29.14),    Bb1 (58.27),    Bb2 (116.5),    Bb3 (233.1),    Bb4 (466.2),    Bb5 (932.3),    Bb6 (1865),     Bb7 (3729),     Bb8 (7459),
    B0  (30.87),    B1  (61.74),    B2  (123.5),    B3  (246.9),    B4  (493.9),    B5  (987.8),    B6  (1976),     B7  (3951),     B8  (7902),

    // Rests
    P   (0.0),

    // Actions
    Beep        (1),
    /**
     * Beep, Vibrate and BeepVibrate store 1, 2 and 3 in the frequency field; these are not
     * pitches.
     */
    Vibrate     (2),
    BeepVibrate (3),
    ;

    //

    private final double frequency;

    private DisplaySoundNote(double frequency) {
    	this.frequency = frequency;
    }

    //

    public static DisplaySoundNote fromName(String name) {

		// Turns "C#4" into "Cs4". "D#4" becomes "Ds4", which is not a constant. valueOf is
		// case-sensitive, so both "Ds4" and "c4" fall back to P, the rest with frequency 0.
		name = name.replace('#', 's');

    	try {
    		return Enum.valueOf(DisplaySoundNote.class, name);
        } catch (Exception e) {
            return P;
        }
    }

    //

    public double getFrequency() {
    	return frequency;
    }
}
