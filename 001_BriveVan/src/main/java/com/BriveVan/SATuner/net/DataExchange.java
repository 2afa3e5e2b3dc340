/*
 * Holds only string constants with no behaviour or state: XML element names (XML_ prefix), one
 * attribute name (ATT_) and argument names (ARG_). Several values are shared across prefixes, so
 * one spelling can serve as an element, an attribute and an argument at once.
 */
package com.BriveVan.SATuner.net;

public class DataExchange {
/* *********************************************************
 *  Description  : Define all of the datas exchanged between the client part
                    and the server (web pages or servlets for example).
 * *********************************************************/

    public static final String  XML_ROOT                   = "DataExchange" ;

    /**
     * Each collection name has a companion whose value is the same word followed by Tags, for
     * example Channels and ChannelsTags.
     */
    public static final String  XML_CHANNELS               = "Channels" ;
    public static final String  XML_CHANNELS_TAGS          = "ChannelsTags" ;
    public static final String  XML_TUNERS                 = "Tuners" ;
    public static final String  XML_TUNERS_TAGS            = "TunersTags" ;
    public static final String  XML_THEMES                 = "Themes" ;
    public static final String  XML_THEMES_TAGS            = "ThemesTags" ;
    public static final String  XML_SUBSCRIPTIONS          = "Subscriptions" ;
    public static final String  XML_SUBSCRIPTIONS_TAGS     = "SubscriptionsTags" ;

    /**
     * Some of these spellings are reused by ARG_ constants: XML_IDCLIENT and ARG_CLIENTID are both
     * IdClient, and XML_TRANSMITTERURL and ARG_CHANNELURL are both TransmitterURL.
     */
    public static final String  XML_ID                     = "Id" ;
    public static final String  XML_MAINCHANNEL            = "MainChannel" ;
    public static final String  XML_TITLE                  = "Title" ;
    public static final String  XML_THEME                  = "Theme" ;
    public static final String  XML_INSTALLATIONHELP       = "InstallationHelp" ;
    public static final String  XML_TRANSMITTERURL         = "TransmitterURL" ;
    public static final String  XML_SUBSCRIPTION           = "Subscription" ;
    public static final String  XML_UPDATEENDDATE          = "UpdateEndDate" ;
    public static final String  XML_IDPURCHASE             = "IdPurchase" ;
    public static final String  XML_IDSUBSCRIPTION         = "IdSubscription" ;
    public static final String  XML_IDTUNER                = "IdTuner" ;
    public static final String  XML_TUNERNAME              = "TunerName" ;
    public static final String  XML_RENEWAL                = "Renewal" ;
    public static final String  XML_SLAVECHANNEL           = "SlaveChannel" ;
    public static final String  XML_REQUIREDCHANNEL        = "RequiredChannel" ;
    public static final String  XML_USER                   = "User" ;
    public static final String  XML_IDCLIENT               = "IdClient" ;
    public static final String  XML_PSEUDO                 = "Pseudo" ;
    public static final String  XML_PASSWORD               = "Password" ;
    public static final String  XML_DEMO                   = "Demo" ;
    public static final String  XML_LICENCES               = "Licences" ;
    public static final String  XML_LICENCE_KEY            = "LicenceKey" ;
    public static final String  XML_KEY                    = "Key" ;

    /**
     * Same text as XML_ID, so a channel identifier is spelled Id whether it appears as an
     * attribute or as an element.
     */
    public static final String  ATT_CHANNEL_ID             = "Id" ;

    /**
     * The argument names reuse the element spellings: ARG_PSEUDO, ARG_PASSWORD, ARG_TUNERID and
     * ARG_TUNERNAME equal their XML_ counterparts.
     */
    public static final String  ARG_CLIENTID               = "IdClient" ;
    public static final String  ARG_PSEUDO                 = "Pseudo" ;
    public static final String  ARG_PASSWORD               = "Password" ;
    public static final String  ARG_TUNERID                = "IdTuner" ;
    public static final String  ARG_TUNERNAME              = "TunerName" ;
    /**
     * ARG_CHANNELID and ARG_SUBSCRIPTIONID are both Id. SATunerRequest keeps its arguments in a
     * Hashtable keyed by name, so putting one replaces the other, and a single request can carry
     * only one of them.
     */
    public static final String  ARG_CHANNELID              = "Id" ;
    public static final String  ARG_SUBSCRIPTIONID         = "Id" ;
    public static final String  ARG_CHANNELURL             = "TransmitterURL" ;
}
