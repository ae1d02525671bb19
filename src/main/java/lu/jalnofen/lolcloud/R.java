package lu.jalnofen.lolcloud;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
        public static final int navigation_drawer_width=0x7f040002;
    }
    public static final class drawable {
        public static final int add=0x7f020000;
        public static final int android=0x7f020001;
        public static final int back=0x7f020002;
        public static final int calendar=0x7f020003;
        public static final int delete=0x7f020004;
        public static final int download=0x7f020005;
        public static final int drawer_shadow=0x7f020006;
        public static final int edit=0x7f020007;
        public static final int excel=0x7f020008;
        public static final int file=0x7f020009;
        public static final int folder=0x7f02000a;
        public static final int html=0x7f02000b;
        public static final int ic_drawer=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
        public static final int ic_launcher_white=0x7f02000e;
        public static final int image=0x7f02000f;
        public static final int line=0x7f020010;
        public static final int list_selector=0x7f020011;
        public static final int list_selector_bg=0x7f020012;
        public static final int music=0x7f020013;
        public static final int pdf=0x7f020014;
        public static final int powerpoint=0x7f020015;
        public static final int rar=0x7f020016;
        public static final int refresh=0x7f020017;
        public static final int upload=0x7f020018;
        public static final int video=0x7f020019;
        public static final int word=0x7f02001a;
        public static final int zip=0x7f02001b;
    }
    public static final class id {
        public static final int action_back=0x7f080032;
        public static final int action_downloads=0x7f080031;
        public static final int btnAction1=0x7f080029;
        public static final int btnAction2=0x7f08002a;
        public static final int btnCancel=0x7f080011;
        public static final int btnCreate=0x7f08001c;
        public static final int btnDelete=0x7f080013;
        public static final int btnDownload=0x7f080019;
        public static final int btnEdit=0x7f080012;
        public static final int btnNo=0x7f080017;
        public static final int btnOk=0x7f080010;
        public static final int btnOpen=0x7f080018;
        public static final int btnPicture=0x7f08000e;
        public static final int btnRename=0x7f08001a;
        public static final int btnYes=0x7f080016;
        public static final int drawer_layout=0x7f080008;
        public static final int edtAccountHost=0x7f080002;
        public static final int edtAccountName=0x7f080001;
        public static final int edtAccountPassword=0x7f080005;
        public static final int edtAccountPort=0x7f080003;
        public static final int edtAccountUsername=0x7f080004;
        public static final int edtDirName=0x7f08001b;
        public static final int edtNewName=0x7f08001d;
        public static final int fragmentExplorer=0x7f08000d;
        public static final int imgContent=0x7f08002e;
        public static final int imgLine=0x7f08000f;
        public static final int imgUpDown=0x7f08002f;
        public static final int layoutButtons=0x7f080015;
        public static final int layoutFileType=0x7f080023;
        public static final int layoutLastModified=0x7f08001f;
        public static final int layoutLists=0x7f080027;
        public static final int layoutSize=0x7f080021;
        public static final int listDownloading=0x7f080006;
        public static final int listExplorer=0x7f080007;
        public static final int listNavigation=0x7f08002b;
        public static final int listUploads=0x7f080028;
        public static final int main_fragment=0x7f080009;
        public static final int navigation_drawer=0x7f08000a;
        public static final int progressBar=0x7f080030;
        public static final int scrollView=0x7f08001e;
        public static final int txtAccount=0x7f080026;
        public static final int txtAccountName=0x7f08002d;
        public static final int txtDescription=0x7f08000b;
        public static final int txtFileType=0x7f080024;
        public static final int txtLastModified=0x7f080020;
        public static final int txtMessage=0x7f080014;
        public static final int txtNavigation=0x7f080025;
        public static final int txtSize=0x7f080022;
        public static final int txtTitle=0x7f080000;
        public static final int txtUploadDestination=0x7f08000c;
        public static final int txtVersion=0x7f08002c;
    }
    public static final class layout {
        public static final int activity_account=0x7f030000;
        public static final int activity_downloads=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_upload=0x7f030003;
        public static final int dalog_message=0x7f030004;
        public static final int dialog_account_action=0x7f030005;
        public static final int dialog_confirmation=0x7f030006;
        public static final int dialog_downloaded_action=0x7f030007;
        public static final int dialog_file_action=0x7f030008;
        public static final int dialog_folder_action=0x7f030009;
        public static final int dialog_new_folder=0x7f03000a;
        public static final int dialog_rename=0x7f03000b;
        public static final int dialog_ressource_detail=0x7f03000c;
        public static final int fragment_explorer=0x7f03000d;
        public static final int fragment_main=0x7f03000e;
        public static final int fragment_navigation_drawer=0x7f03000f;
        public static final int navigation_entry=0x7f030010;
        public static final int ressource_entry=0x7f030011;
        public static final int updown_entry=0x7f030012;
    }
    public static final class menu {
        public static final int main=0x7f070000;
        public static final int sub_activities=0x7f070001;
    }
    public static final class string {
        public static final int account_host=0x7f050023;
        public static final int account_name=0x7f050022;
        public static final int account_password=0x7f050026;
        public static final int account_port=0x7f050024;
        public static final int account_username=0x7f050025;
        public static final int action_settings=0x7f050003;
        public static final int app_name=0x7f050000;
        public static final int back=0x7f050004;
        public static final int cancel=0x7f05000f;
        public static final int cancel_share=0x7f05000d;
        public static final int click_to_upload=0x7f050018;
        public static final int create=0x7f05000e;
        public static final int default_host=0x7f050027;
        public static final int default_port=0x7f050028;
        public static final int delete=0x7f050006;
        public static final int delete_account_question=0x7f05001e;
        public static final int delete_account_title=0x7f05001d;
        public static final int destination=0x7f050019;
        public static final int download=0x7f050013;
        public static final int downloads=0x7f050014;
        public static final int edit=0x7f050007;
        public static final int edit_account=0x7f050021;
        public static final int folder=0x7f050016;
        public static final int location=0x7f05001a;
        public static final int navigation_drawer_close=0x7f050002;
        public static final int navigation_drawer_open=0x7f050001;
        public static final int new_account=0x7f050020;
        public static final int new_folder=0x7f05000b;
        public static final int new_folder_name_dialog=0x7f05001b;
        public static final int new_ressource_name_dialog=0x7f05001c;
        public static final int no=0x7f050012;
        public static final int no_account=0x7f050017;
        public static final int ok=0x7f050008;
        public static final int open=0x7f050010;
        public static final int rename=0x7f050015;
        public static final int ressource_action_message=0x7f05001f;
        public static final int save=0x7f050005;
        public static final int share_here=0x7f05000c;
        public static final int swipe_to_action=0x7f050029;
        public static final int take_picture=0x7f05000a;
        public static final int upload_file=0x7f050009;
        public static final int yes=0x7f050011;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f06000a;
        public static final int Buttons=0x7f060009;
        public static final int Descriptions=0x7f060004;
        public static final int LOLCloudActionBar=0x7f060001;
        public static final int LOLCloudActionBarTheme=0x7f060000;
        public static final int ListEntries=0x7f060008;
        public static final int NavigationEntries=0x7f060007;
        public static final int TextFields=0x7f060005;
        public static final int TextHints=0x7f060006;
        public static final int Titles=0x7f060002;
        public static final int TitlesDialogs=0x7f060003;
    }
}
