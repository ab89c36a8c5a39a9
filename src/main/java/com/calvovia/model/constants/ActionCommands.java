/*
 * String constants that name actions. Every value in this class differs from the others, and
 * String.equals is case-sensitive, so HELP ("Help") and HELP_KEY ("HELP") match only under
 * equalsIgnoreCase. As compile-time constants, the values are copied into each class compiled
 * against them, so a changed value takes effect there only after those classes are rebuilt.
 */
package com.calvovia.model.constants;

public class ActionCommands {

	public final static String RECENT_FILE = "RecentFile";
	
	public final static String EXIT = "Exit";

	/**
	 * FIND and FIND_NEXT, like REPLACE and REPLACE_ALL, are separate values, but the shorter text
	 * is a prefix of the longer, so a startsWith test on "Find" matches both.
	 */
	public final static String FIND = "Find";
	public final static String FIND_NEXT = "FindNext";
	public final static String REPLACE = "Replace";
	public final static String REPLACE_ALL = "ReplaceAll";
	
	/**
	 * FORMATTED_XML ("FormattedXML") is a different string from FORMAT_XML ("FormatXML") further
	 * down, so using one constant where the other is expected never matches.
	 */
	public final static String PREFERENCES = "Preferences";
	public final static String SHOW_XML_VIEWER = "ShowXMLViewer";
	public final static String FORMATTED_XML = "FormattedXML";
	public final static String FOLLOW_TABLE = "FollowTable";
	public final static String NEW_LANGUAGE = "NewLanguage";
	public final static String RESET_VIEW = "ResetView";
	public final static String SELECT_ALL = "SelectAll";
	public final static String UNSELECT_ALL = "UnselectAll";
	public final static String FONT = "Font";
	public final static String BOLD = "Bold";
	public final static String ITALIC = "Italic";
	public final static String ADD_FAVORITE = "AddFavorite";
	public final static String ORGANIZE_FAVORITES = "OrganizeFavorites";
	
	/**
	 * DELETE is the bare "Delete" and is distinct from DELETE_GROUP, DELETE_ROW and the other
	 * Delete-prefixed values; the same holds for EDIT and RENAME.
	 */
	public final static String EDIT = "Edit";
	public final static String FILTERS = "Filters";
	public final static String RENAME = "Rename";
	public final static String DELETE = "Delete";
	public final static String ADD_GROUP = "AddGroup";
	public final static String RENAME_GROUP = "RenameGroup";
	public final static String DELETE_GROUP = "DeleteGroup";
	public final static String ADD_QMGR = "AddQMgr";
	public final static String ADD_BROKER = "AddBroker";
	
	public final static String USER_FORMATS = "UserFormats";

	public final static String MOVE_TO = "MoveTo";
	
	public final static String RESET_GUI = "ResetGUI";
	
	public final static String REBUILD_QMGR_DOCK = "RebuildQMgrDock";
	public final static String QMGR_SELECTION_CHANGED = "QMgrSelectionChanged";
	public final static String REBUILD_BRKR_DOCK = "RebuildBrkrDock";
	public final static String BRKR_SELECTION_CHANGED = "BrkrSelectionChanged";
	
	public final static String HELP = "Help";
	public final static String REGISTER = "Register";
	public final static String ABOUT = "About";

	public final static String SELECT = "Select";
	/**
	 * Has the same text as MqCommands.REFRESH, so a handler that tests either constant with equals
	 * also accepts the other.
	 */
	public final static String REFRESH = "Refresh";

	public final static String LOAD_FILE = "LoadFile";
	/**
	 * SAVE, SAVE_FILE and SAVE_AS_FILE are three distinct values; "Save" is a prefix of the other
	 * two, so only an exact comparison separates them.
	 */
	public final static String SAVE = "Save";
	public final static String SAVE_FILE = "SaveFile";
	public final static String SAVE_AS_FILE = "SaveAsFile";

	/**
	 * OK's text is "Ok", so a comparison with the literal "OK" fails.
	 */
	public final static String OK = "Ok";
	public final static String CANCEL = "Cancel";
	public final static String YES = "Yes";
	public final static String NO = "No";	
	public final static String DEFAULT = "Default";	

	public final static String UNDO = "Undo";
	public final static String REDO = "Redo";

	public final static String CUT = "Cut";
	public final static String COPY = "Copy";
	public final static String COPY_ATTRIBUTE = "CopyAttribute";
	public final static String PASTE = "Paste";
	public final static String WRAP = "Wrap";
	public final static String USE_FIRST_ROW = "UseFirstRow";
	public final static String REMOVE_FIRST_ROW = "RemoveFirstRow";

	public final static String UPDATE = "Update";

	public final static String PROPERTIES = "Properties";
	
	public final static String IMPORT = "Import";

	public final static String NEW_FILE = "NewFile";
	public final static String OPEN_FILE = "OpenFile";
	public final static String CLOSE_FILE = "CloseFile";
	public final static String CLOSE_ALL_FILES = "CloseAllFiles";

	public final static String PRINT = "Print";
	public final static String REPORT = "Report";
	public final static String PRINT_PREVIEW = "PrintPreview";
	public final static String BROWSE = "Browse";

	public final static String ADD_ELEMENT = "AddElement";
	public final static String EDIT_ELEMENT = "EditElement";
	public final static String DELETE_ELEMENT = "DeleteElement";

	public final static String ADD_ATTRIBUTE = "AddAttribute";
	public final static String EDIT_ATTRIBUTE = "EditAttribute";
	public final static String DELETE_ATTRIBUTE = "DeleteAttribute";

	public final static String FORMAT_XML = "FormatXML";
	public final static String EXPAND_ALL = "ExpandAll";
	public final static String COLLAPSE_ALL = "CollapseAll";
	
	/**
	 * These three carry a "Cmd" suffix and are distinct from the plain STOP-less values elsewhere,
	 * such as CLOSE_FILE.
	 */
	public final static String START_CMD = "StartCmd";
	public final static String STOP_CMD = "StopCmd";
	public final static String CLOSE_CMD = "CloseCmd";

	public final static String CONVERT = "Convert";
	public final static String CLEAR = "Clear";
	public final static String MORE = "More";

	public final static String SUBMIT = "Submit";

	/**
	 * RENAME_ROW and DELETE_ROW are separate from the bare RENAME and DELETE, so the row values
	 * and the plain ones never match each other.
	 */
	public final static String ADD_ROW = "AddRow";
	public final static String EDIT_ROW = "EditRow";
	public final static String RENAME_ROW = "RenameRow";
	public final static String DELETE_ROW = "DeleteRow";
	
	/**
	 * ADD_ITEM and ADD_ALL_ITEMS are distinct values that differ only by the word "All".
	 */
	public final static String ADD_ITEM = "AddItem";
	public final static String ADD_ALL_ITEMS = "AddAllItems";
	public final static String REMOVE_ITEM = "RemoveItem";
	public final static String REMOVE_ALL_ITEMS = "REmoveAllItems";
	public final static String MOVE_UP = "MoveUp";
	public final static String MOVE_DOWN = "MoveDown";

	public final static String EMAIL = "Email";
	public final static String WEB_BROWSER = "WebBrowser";

	public final static String NONE = "None";

	public final static String HELP_KEY = "HELP";
	public final static String RG_KEY = "RG";
}
