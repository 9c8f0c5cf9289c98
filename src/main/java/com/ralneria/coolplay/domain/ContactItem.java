/*
 * Wraps a Contact, or just a group name, as one row of a two-level list. The item type marks a
 * parent row, a child row or a no-data row. Parent rows hold their children in childContactList,
 * and children point back through parentContact. displayChildContact records whether a parent's
 * children are shown.
 */
package com.ralneria.coolplay.domain;

import java.util.ArrayList;
import java.util.List;

public class ContactItem{
    public static final int CONTACT_ITEM_TYPE_PARENT = 0;
    public static final int CONTACT_ITEM_TYPE_CHILD = 1;
    public static final int CONTACT_ITEM_NO_DATA = 2;

    private int itemType;
    private Contact contact;
    private List<ContactItem> childContactList;
    private ContactItem parentContact;
    private boolean displayChildContact;
    private String groupName;

    /**
     * Every constructor starts with an empty child list, so the list is null only after
     * setChildContactList stores null.
     */
    public ContactItem(int itemType){
        childContactList = new ArrayList<>();
        this.itemType = itemType;
    }

    public ContactItem(int itemType, String groupName){
        childContactList = new ArrayList<>();
        this.itemType = itemType;
        this.groupName = groupName;
    }

    public ContactItem(int itemType, Contact contact){
        childContactList = new ArrayList<>();
        this.itemType = itemType;
        this.contact = contact;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * Replaces a stored null with a new empty list, so callers always get a list they can add to.
     */
    public List<ContactItem> getChildContactList() {
        if(childContactList == null){
            childContactList = new ArrayList<>();
        }
        return childContactList;
    }

    public void setChildContactList(List<ContactItem> childContactList) {
        this.childContactList = childContactList;
    }

    public ContactItem getParentContact() {
        return parentContact;
    }

    public void setParentContact(ContactItem parentContact) {
        this.parentContact = parentContact;
    }

    public boolean isDisplayChildContact() {
        return displayChildContact;
    }

    public void setDisplayChildContact(boolean displayChildContact) {
        this.displayChildContact = displayChildContact;
    }

}
