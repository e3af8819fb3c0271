/*
 * Lists the card types the library can name, each holding a short tag name and a longer
 * description. The constructor fixes both strings, and callers read them only through the two
 * final getters. Several constants share a tag name and differ only in their description, so a tag
 * name alone cannot identify a constant.
 */
package com.ralvelor.nfclib;

/**
 * Enumeration representing the various Nfc tech card types.
 */
public enum CardType {
    DESFireEV1("DESFire EV1", "DESFire EV1"),
    DESFireEV2("DESFire EV2", "DESFire EV2"),
    MIFAREIdentity("MIFARE Identity", "MIFARE Identity"),
    Ultralight("Ultralight", "Ultralight"),
    UltralightC("Ultralight C", "Ultralight C"),
    /**
     * UltralightEV1_11 and UltralightEV1_21 both report the tag name Ultralight EV1, and only the
     * description's bracketed part tells them apart. The same holds for the two Ultralight Nano
     * constants.
     */
    UltralightEV1_11("Ultralight EV1", "Ultralight EV1 [MF0UL11]"),
    UltralightEV1_21("Ultralight EV1", "Ultralight EV1 [MF0UL21]"),
    NTag203X("NTAG203x", "NTAG203x"),
    NTag210("NTAG210", "NTAG210"),
    NTag210u("NTAG210u", "NTAG210u"),
    NTag213("NTAG213", "NTAG213"),
    NTag212("NTAG212", "NTAG212"),
    NTag215("NTAG215", "NTAG215"),
    NTag216("NTAG216", "NTAG216"),
    NTag213F("NTAG213F", "NTAG213F"),
    NTag216F("NTAG216F", "NTAG216F"),
    /**
     * NTagI2C1K and NTagI2C2K share the tag name NTAGI2C, and the Plus pair below shares NTAGI2C
     * Plus. Their descriptions add the 1K or 2K size.
     */
    NTagI2C1K("NTAGI2C", "NTAGI2C 1K"),
    NTagI2C2K("NTAGI2C", "NTAGI2C 2K"),
    NTagI2CPlus1K("NTAGI2C Plus","NTAGI2C Plus 1K"),
    NTagI2CPlus2K("NTAGI2C Plus", "NTAGI2C Plus 2K"),
    NTag413DNA("NTAG413 DNA", "NTAG413 DNA"),
    NTag213TagTamper("NTAG213 Tag Tamper", "NTAG213 Tag Tamper"),
    UnknownCard("Unknown Card", "Unknown Card"),
    MIFAREClassic("MIFARE Classic", "MIFARE Classic"),
    MIFAREClassicEV1("MIFARE Classic EV1", "MIFARE Classic EV1"),
    ICodeSLI("ICODE SLI", "ICODE SLI"),
    ICodeSLIL("ICODE SLIL", "ICODE SLIL"),
    ICodeSLIS("ICODE SLIS", "ICODE SLIS"),
    ICodeSLIX("ICODE SLIX", "ICODE SLIX"),
    ICodeSLIX2("ICODE SLIX2", "ICODE SLIX2"),
    ICodeSLIXL("ICODE SLIXL", "ICODE SLIXL"),
    ICodeSLIXS("ICODE SLIXS", "ICODE SLIXS"),
    ICodeDNA("ICODE DNA", "ICODE DNA"),
    PlusSL3("Plus SL3", "Plus SL3"),
    PlusSL0("Plus SL0", "Plus SL0"),
    PlusSL1("Plus SL1", "Plus SL1"),
    PlusEV1SL3("PlusEV1 SL3", "PlusEV1 SL3"),
    PlusEV1SL0("PlusEV1 SL0", "PlusEV1 SL0"),
    PlusEV1SL1("PlusEV1 SL1", "PlusEV1 SL1"),
    UltralightNano_40("Ultralight Nano", "Ultralight Nano [MF0UN00]"),
    UltralightNano_48("Ultralight Nano", "Ultralight Nano [MF0UN10]"),
    DESFireEV3("DESFire EV3", "DESFire EV3"),
    DESFireEV3C("DESFire EV3C", "DESFire EV3C"),
    /**
     * Shares the tag name DESFire EV1 with DESFireEV1, so only the reduced-memory description
     * separates them.
     */
    DESFireEV1Reduced("DESFire EV1", "DESFire EV1 (reduced memory)"),
    MifareDUOX("MIFARE DUOX", "MIFARE DUOX"),
    DeliveryCard("DeliveryCard", "DeliveryCard"),
    TrackedCard("TrackedCard", "TrackedCard"),
    TrackedCardAlt("TrackedCardAlt", "TrackedCardAlt"),
    TrackedVariant("TrackedVariant", "TrackedVariant"),
    AlternateVariant("AlternateVariant", "AlternateVariant"),
    EV1_TRACKED("EV1_TRACKED", "EV1_TRACKED"),
    ANALYTICS_TRACKED("ANALYTICS_TRACKED", "ANALYTICS_TRACKED")
    ;

    private String tagName = "";
    private String description = "";

    /**
     * Each constant passes its tag name first and its description second. Enum constructors are
     * private in any case.
     */
    private CardType(String tagName, String description) {
        this.tagName = tagName;
        this.description = description;
    }

    /**
     * Being final, the getter cannot be overridden by a constant-specific body.
     */
    public final String getTagName() {
        return tagName;
    }

    public final String getDescription() {
        return description;
    }
}
