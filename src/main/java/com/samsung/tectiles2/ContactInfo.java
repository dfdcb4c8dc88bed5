/*
 * Gathers one contact's name, first phone number, first email and first postal address from the
 * Android contacts provider and turns them into vCard 2.1 text. ContactHandler, reached through
 * the shared instance from getInstance, has two entry points. getContactInfoProfile reads the
 * device owner's profile data rows. getContactInfo reads the rows of the contact whose id is the
 * last path segment of the given Uri. Both fill a ContactInfo, whose PhoneInfo, EmailInfo and
 * AddressInfo records each hold a provider type code, a value and a label, then copy it into a
 * ContactStruct for VCardComposer and return the text in a StringBuffer.
 */
package com.samsung.tectiles2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.syncml.pim.vcard.ContactStruct;
import android.syncml.pim.vcard.VCardComposer;
import android.syncml.pim.vcard.VCardException;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for one contact. The name parts are fixed at construction. The three lists start as empty
 * ArrayLists and are replaced whole by the chained setters, so a getter returns an empty list, not
 * null, unless a setter was given null.
 */
public class ContactInfo {

    /**
     * type is the provider's phone type code and label its custom label text; both reach
     * ContactStruct.addPhone unchanged.
     */
    public static class PhoneInfo {
        public int type;
        public String number;
        public String label;
    }

    /**
     * Same type and label pairing as PhoneInfo, filled from the provider's email columns.
     */
    public static class EmailInfo {
        public int type;
        public String email;
        public String label;
    }

    /**
     * address holds the provider's formatted address as one string, not separate street or city
     * parts.
     */
    public static class AddressInfo {
        public int type;
        public String label;
        public String address;
    }

    private String familyName;
    private String prefixName;
    private String midName;
    private String givenName;
    private String suffixName;
    private String displayName;

    public String getDisplayName() {
        return this.displayName;
    }

    public String getFamilyName() {
        return this.familyName;
    }

    public String getPrefixName() {
        return this.prefixName;
    }

    public String getMidName() {
        return this.midName;
    }

    public String getGivenName() {
        return this.givenName;
    }

    public String getSuffixName() {
        return this.suffixName;
    }

    private List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();

    public List<PhoneInfo> getPhoneList() {
        return this.phoneList;
    }

    /**
     * Replaces the list rather than appending to it, so calling twice keeps only the second list;
     * returning this lets calls be chained.
     */
    public ContactInfo setPhoneList(List<PhoneInfo> phoneList) {
        this.phoneList = phoneList;
        return this;
    }

    private List<EmailInfo> email = new ArrayList<EmailInfo>();

    public List<EmailInfo> getEmail() {
        return this.email;
    }

    public ContactInfo setEmail(List<EmailInfo> email) {
        this.email = email;
        return this;
    }

    private List<AddressInfo> address = new ArrayList<AddressInfo>();

    public List<AddressInfo> getAddress() {
        return this.address;
    }

    public ContactInfo setAddress(List<AddressInfo> address) {
        this.address = address;
        return this;
    }

    /**
     * Argument order differs from field order: display name first, then family, given, middle,
     * prefix and suffix. Both handler methods pass empty strings for the last three.
     */
    public ContactInfo(String displayName,String fName, String gName, String mName, String pName, String sName) {
        this.prefixName = pName;
        this.familyName = fName;
        this.midName = mName;
        this.givenName = gName;
        this.suffixName = sName;
        this.displayName = displayName;
    }

    /**
     * Holds no instance fields; one instance is created when the class loads and getInstance hands
     * out that same object every time.
     */
    public static class ContactHandler {
        private static String TAG = "ContactHandler";
        private static ContactHandler instance_ = new ContactHandler();

        public static ContactHandler getInstance() {
            return instance_;
        }

        /**
         * Parses the Uri's last path segment as the contact id and returns that contact's phone
         * rows with the caller's projection; for example, a Uri ending in /42 selects contact_id =
         * 42. Long.valueOf throws NumberFormatException if the segment is not a number. The caller
         * must close the returned cursor.
         */
        public Cursor queryContact(final Context context, final String[] projection, Uri mContactUri) {
            long contactId = Long.valueOf(mContactUri.getLastPathSegment());
            final Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, projection,
                    Phone.CONTACT_ID + " = " + contactId, null, null );
            return c;
        }

        /**
         * Builds the vCard for the device owner's profile rather than a stored contact, and
         * mContactUri is not read. The profile data table is queried four times, once per
         * mimetype, and each query adds at most its first row.
         */
        public StringBuffer getContactInfoProfile(Context context, Uri mContactUri) {
            String familyName = null;
            String givenName = null;
            String displayName = null;
            String phoneNumber = null;
            String emailAddress = null;
            String address = null;
            int type;
            String label = null;
            List<ContactInfo> infoList = new ArrayList<ContactInfo>();

            StringBuffer buffer = new StringBuffer("");

            // All four queries below use this profile data Uri and differ only in the mimetype
            // bound to the selection.
            Uri myContacts = Uri.parse("content://com.android.contacts/profile/data");
            Cursor nameCur = context.getContentResolver().query(myContacts, null, "mimetype = ?", new String[]  {"vnd.android.cursor.item/name"}, null);

            // If the profile has no name row, the three names stay null and become empty strings
            // below, so a vCard with blank names is still built.
            if (nameCur.moveToFirst()) {
                familyName = nameCur.getString(nameCur.getColumnIndex(StructuredName.FAMILY_NAME));
                givenName = nameCur.getString(nameCur.getColumnIndex(StructuredName.GIVEN_NAME));
                displayName = nameCur.getString(nameCur.getColumnIndex(StructuredName.DISPLAY_NAME));
            }

            nameCur.close();

            // Covers both a missing row and a null column, so the log line and ContactStruct
            // always receive strings.
            if (familyName == null) {
                familyName = "";
            }

            if (givenName == null) {
                givenName = "";
            }

            if (displayName == null) {
                displayName = "";
            }

            TectileUtil.showLog(TAG, "familyName,givenName: "  + familyName + "," + givenName);

            // Middle, prefix and suffix names are not read from the provider and are set to empty
            // strings.
            ContactInfo info = new ContactInfo(displayName,familyName, givenName, "","","");
            /**
             * Get phone numbers
             */
            Cursor phonesCursor = context.getContentResolver().query(myContacts, null, "mimetype = ?", new String[]  {"vnd.android.cursor.item/phone_v2"}, null);

            // Only the first phone row is read, so the list set on info holds exactly one entry.
            // With no row, info keeps its initial empty list and the vCard gets no phone.
            if (phonesCursor.moveToFirst()) {
                List<ContactInfo.PhoneInfo> phoneNumberList = new ArrayList<ContactInfo.PhoneInfo>();

                phoneNumber = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
                type = phonesCursor.getInt(phonesCursor.getColumnIndex(Phone.TYPE));
                label = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.LABEL));

                ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
                phoneInfo.type = type;
                phoneInfo.number = phoneNumber;
                phoneInfo.label = label;
                phoneNumberList.add(phoneInfo);
                info.setPhoneList(phoneNumberList);
            }

            phonesCursor.close();

            /**
             * Get Email Address
             */
            Cursor emailCur = context.getContentResolver().query(myContacts, null, "mimetype = ?", new String[]  {"vnd.android.cursor.item/email_v2"}, null);

            // Email.DATA is the column that holds the address itself; as with phones, only the
            // first row is kept.
            if (emailCur.moveToFirst()) {
                List<ContactInfo.EmailInfo> emailList = new ArrayList<ContactInfo.EmailInfo>();

                emailAddress = emailCur.getString(emailCur.getColumnIndex(Email.DATA));
                type = emailCur.getInt(emailCur.getColumnIndex(Email.TYPE));
                label = emailCur.getString(emailCur.getColumnIndex(Email.LABEL));

                ContactInfo.EmailInfo emailInfo = new ContactInfo.EmailInfo();
                emailInfo.type = type;
                emailInfo.email = emailAddress;
                emailInfo.label = label;
                emailList.add(emailInfo);
                info.setEmail(emailList);
            }

            emailCur.close();

            /**
             * Get Address.
             */
            Cursor addressCur = context.getContentResolver().query(myContacts, null, "mimetype = ?", new String[]  {"vnd.android.cursor.item/postal-address_v2"}, null);

            // FORMATTED_ADDRESS gives the whole postal address as one string; only the first
            // postal row is kept.
            if (addressCur.moveToFirst()) {
                List<ContactInfo.AddressInfo> addressList = new ArrayList<ContactInfo.AddressInfo>();

                address = addressCur.getString(addressCur.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
                type = addressCur.getInt(addressCur.getColumnIndex(StructuredPostal.TYPE));
                label = addressCur.getString(addressCur.getColumnIndex(StructuredPostal.LABEL));

                ContactInfo.AddressInfo addressInfo = new ContactInfo.AddressInfo();
                addressInfo.type = type;
                addressInfo.address = address;
                addressInfo.label = label;
                addressList.add(addressInfo);
                info.setAddress(addressList);
            }

            addressCur.close();

            // infoList only ever receives this one ContactInfo, so the loop below runs once and
            // the buffer holds one vCard.
            infoList.add(info);

            String vcardString = "";
            VCardComposer composer = new VCardComposer();

            // Copies each ContactInfo field into a ContactStruct, the input type that
            // VCardComposer takes.
            for (ContactInfo infoTemp : infoList) {
                ContactStruct contact = new ContactStruct();
                contact.displayName = infoTemp.getDisplayName();
                contact.prefixName = infoTemp.getPrefixName();
                contact.familyName = infoTemp.getFamilyName();
                contact.midName = infoTemp.getMidName();
                contact.givenName = infoTemp.getGivenName();
                contact.sufixName = infoTemp.getSuffixName();

                for(PhoneInfo phoneInfo : infoTemp.getPhoneList()) {
                    contact.addPhone(phoneInfo.type, phoneInfo.number, phoneInfo.label, true);
                }

                // Emails and postal addresses both go through addContactmethod and are told apart
                // by the KIND_EMAIL or KIND_POSTAL constant; every phone, email and address is
                // added with the same final argument, true.
                for(EmailInfo emailInfo : infoTemp.getEmail()) {
                    contact.addContactmethod(android.provider.Contacts.KIND_EMAIL,
                                    emailInfo.type, emailInfo.email, emailInfo.label, true);

                }

                for(AddressInfo addressInfo : infoTemp.getAddress()) {
                    contact.addContactmethod(android.provider.Contacts.KIND_POSTAL,
                                    addressInfo.type, addressInfo.address,addressInfo.label, true);
                }

                // Reset before each composition so that text from an earlier pass is never carried
                // into this one.
                vcardString = null;
                try {
                    // vCard 2.1
                    vcardString = composer.createVCard(contact, VCardComposer.VERSION_VCARD21_INT);
                } catch (VCardException e) {
                    e.printStackTrace();
                }
                buffer.append(vcardString);
            }
            return buffer;
        }

        /**
         * Same steps as getContactInfoProfile, but for one stored contact whose id is the Uri's
         * last path segment. The name is read from the generic Data table using bound selection
         * arguments. The phone, email and postal queries each use their own content Uri, with the
         * id parsed as a long and joined into the selection text.
         */
        public StringBuffer getContactInfo(Context context, Uri mContactUri) {
            String familyName = null;
            String givenName = null;
            String displayName = null;
            String phoneNumber = null;
            String emailAddress = null;
            String address = null;
            int type;
            String label = null;
            List<ContactInfo> infoList = new ArrayList<ContactInfo>();
            // Kept as text because the name query binds it as a selection argument; the numeric
            // form is parsed separately below.
            String contactId = mContactUri.getLastPathSegment();

            TectileUtil.showLog(TAG, "ContactId: " + contactId);

            StringBuffer buffer = new StringBuffer("");
            // Matches only rows that have both this contact id and the structured-name mimetype.
            // For id 42, both 42 and the name item type are bound into contact_id = ? AND mimetype
            // = ?.
            Cursor nameCur = context.getContentResolver().query(Data.CONTENT_URI, null, Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?", new String[]  {contactId, StructuredName.CONTENT_ITEM_TYPE}, null);

            if (nameCur.moveToFirst()) {
                familyName = nameCur.getString(nameCur.getColumnIndex(StructuredName.FAMILY_NAME));
                givenName = nameCur.getString(nameCur.getColumnIndex(StructuredName.GIVEN_NAME));
                displayName = nameCur.getString(nameCur.getColumnIndex(StructuredName.DISPLAY_NAME));
            }

            if (familyName == null) {
                familyName = "";
            }

            if (givenName == null) {
                givenName = "";
            }

            if (displayName == null) {
                displayName = "";
            }

            nameCur.close();

            TectileUtil.showLog(TAG, "familyName,givenName: "  + familyName + "," + givenName);

            // A non-numeric last segment throws NumberFormatException here, after the name query
            // has already run and its cursor has been closed.
            long id = Long.valueOf(mContactUri.getLastPathSegment());

            TectileUtil.showLog(TAG, "id: " + id);

            ContactInfo info = new ContactInfo(displayName,familyName, givenName, "","","");

            /**
             * Get phone numbers
             */
            Cursor phonesCursor = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + id, null, null );

            // Only the first phone row of this contact is used. If there is none, the list stays
            // empty and the vCard has no telephone entry.
            if (phonesCursor.moveToFirst()) {
                List<ContactInfo.PhoneInfo> phoneNumberList = new ArrayList<ContactInfo.PhoneInfo>();

                phoneNumber = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
                type = phonesCursor.getInt(phonesCursor.getColumnIndex(Phone.TYPE));
                label = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.LABEL));

                ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
                phoneInfo.type = type;
                phoneInfo.number = phoneNumber;
                phoneInfo.label = label;
                phoneNumberList.add(phoneInfo);
                info.setPhoneList(phoneNumberList);
            }

            phonesCursor.close();

            /**
             * Get Email Address
             */

            Cursor emailCur = context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + id, null, null );

            // Email.DATA holds the address. Only the first email row of this contact is kept.
            if (emailCur.moveToFirst()) {
                List<ContactInfo.EmailInfo> emailList = new ArrayList<ContactInfo.EmailInfo>();

                emailAddress = emailCur.getString(emailCur.getColumnIndex(Email.DATA));
                type = emailCur.getInt(emailCur.getColumnIndex(Email.TYPE));
                label = emailCur.getString(emailCur.getColumnIndex(Email.LABEL));

                ContactInfo.EmailInfo emailInfo = new ContactInfo.EmailInfo();
                emailInfo.type = type;
                emailInfo.email = emailAddress;
                emailInfo.label = label;
                emailList.add(emailInfo);
                info.setEmail(emailList);
            }

            emailCur.close();

            /**
             * Get Address.
             */
            Cursor addressCur = context.getContentResolver().query(StructuredPostal.CONTENT_URI, null, StructuredPostal.CONTACT_ID + " = " + id, null, null );

            // Only the first postal row is kept, as one formatted string.
            if (addressCur.moveToFirst()) {
                List<ContactInfo.AddressInfo> addressList = new ArrayList<ContactInfo.AddressInfo>();

                address = addressCur.getString(addressCur.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
                type = addressCur.getInt(addressCur.getColumnIndex(StructuredPostal.TYPE));
                label = addressCur.getString(addressCur.getColumnIndex(StructuredPostal.LABEL));

                ContactInfo.AddressInfo addressInfo = new ContactInfo.AddressInfo();
                addressInfo.type = type;
                addressInfo.address = address;
                addressInfo.label = label;
                addressList.add(addressInfo);
                info.setAddress(addressList);
            }

            addressCur.close();

            // As in the profile method, the list holds just this contact, so exactly one vCard is
            // appended.
            infoList.add(info);

            String vcardString = "";
            VCardComposer composer = new VCardComposer();

            for (ContactInfo infoTemp : infoList) {
                ContactStruct contact = new ContactStruct();
                contact.displayName = infoTemp.getDisplayName();
                contact.prefixName = infoTemp.getPrefixName();
                contact.familyName = infoTemp.getFamilyName();
                contact.midName = infoTemp.getMidName();
                contact.givenName = infoTemp.getGivenName();
                contact.sufixName = infoTemp.getSuffixName();

                for(PhoneInfo phoneInfo : infoTemp.getPhoneList()) {
                    contact.addPhone(phoneInfo.type, phoneInfo.number, phoneInfo.label, true);
                }

                for(EmailInfo emailInfo : infoTemp.getEmail()) {
                    contact.addContactmethod(android.provider.Contacts.KIND_EMAIL,
                                    emailInfo.type, emailInfo.email, emailInfo.label, true);

                }

                for(AddressInfo addressInfo : infoTemp.getAddress()) {
                    contact.addContactmethod(android.provider.Contacts.KIND_POSTAL,
                                    addressInfo.type, addressInfo.address,addressInfo.label, true);
                }

                // Reset before each composition so that text from an earlier pass is never carried
                // into this one.
                vcardString = null;
                try {
                    // vCard 2.1
                    vcardString = composer.createVCard(contact, VCardComposer.VERSION_VCARD21_INT);
                } catch (VCardException e) {
                    e.printStackTrace();
                }
                buffer.append(vcardString);
            }
            return buffer;
        }

    }

}
