/*
 * Builds a player's 27-slot account chest menu and reacts to clicks inside it. On click the menu
 * is recognised only by its title: the view title is passed through Logger.deColor and compared
 * with the same language entry used when the inventory was created. Slots 10, 11, 12 and 16 lead
 * to password hints, a registration QR code, an app download QR code and a QR key reset. The two
 * QR actions need hotbar slot 0 to be empty.
 */
package me.i2000c.qrlogin.menus;

import java.util.Base64;
import java.util.List;

import me.i2000c.qrlogin.QRLogin;
import me.i2000c.qrlogin.login_utils.FirebaseManager;
import me.i2000c.qrlogin.login_utils.PasswordManager;
import me.i2000c.qrlogin.login_utils.ServerIDManager;
import me.i2000c.qrlogin.qr_utils.QRManager;
import me.i2000c.qrlogin.utils.LangManager;
import me.i2000c.qrlogin.utils.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class AccountMenu implements Listener {

    private static String getInvName(){
        return LangManager.getLang().getString("Messages.account_menu.title");
    }

    public static void openAccountMenu(Player player){
        Inventory inv = Bukkit.createInventory(player, 27, Logger.color(getInvName()));

        ItemStack glass;
        // On legacy versions the pane colour comes from durability value 12 on the generic stained
        // glass pane; otherwise the coloured pane is looked up by name through Material.valueOf
        // instead of a direct constant.
        if(QRLogin.isLegacyVersion()){
            glass = ItemStackCreator.createNewItem(Material.STAINED_GLASS_PANE)
                    .withDurability((short)12)
                    .withDisplayName(" ")
                    .build();
        }else{
            glass = ItemStackCreator.createNewItem(Material.valueOf("BROWN_STAINED_GLASS_PANE"))
                    .withDisplayName(" ")
                    .build();
        }
        ItemStack changePassword = ItemStackCreator.createNewItem(Material.NAME_TAG)
                .withDisplayName(LangManager.getLang().getString("Messages.account_menu.change_password"))
                .build();
        ItemStack registerQR = ItemStackCreator.createNewItem(Material.PAINTING)
                .withDisplayName(LangManager.getLang().getString("Messages.account_menu.register_qr_code"))
                .build();
        ItemStack downloadApp = ItemStackCreator.createNewItem(Material.HOPPER)
                .withDisplayName(LangManager.getLang().getString("Messages.account_menu.download_app"))
                .build();
        String qrkey = PasswordManager.getManager().getQrKey(player);
        StringBuilder sb = new StringBuilder(qrkey);
        // Masks all but the last three characters. A 10-character key has indices 0 to 6 replaced,
        // leaving the final 3 visible; keys of three characters or fewer are shown unchanged
        // because the loop bound is not positive.
        for(int i=0; i<sb.length()-3; i++) sb.setCharAt(i,'*');
        ItemStack resetQrKey = ItemStackCreator.createNewItem(Material.BARRIER)
                .withDisplayName(LangManager.getLang().getString("Messages.account_menu.reset_qrkeyA"))
                .withLore(LangManager.getLang().getString("Messages.account_menu.reset_qrkeyB"),
                        LangManager.getLang().getString("Messages.account_menu.reset_qrkeyC").replaceAll("%qrkey%",sb.toString()))
                .build();

        // Slots 0 to 9 fill the whole top row plus the first slot of the middle row, and 17 to 26
        // fill the last middle slot plus the bottom row. That leaves 10 to 16 for buttons, and 13
        // to 15 stay empty.
        for(int i=0; i<=9; i++) inv.setItem(i,glass);
        for(int i=17; i<27; i++) inv.setItem(i,glass);
        inv.setItem(10,changePassword);
        inv.setItem(11,registerQR);
        inv.setItem(12,downloadApp);
        inv.setItem(16,resetQrKey);

        //Removing QR item
        PlayerInventory inventory = player.getInventory();
        // Clears every stack whose first lore line equals the QR tag, so any QR item already in
        // the player's inventory is removed before the menu opens. Stacks without meta or without
        // lore are skipped before the lore is read.
        for(int i=0; i<inventory.getSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if(stack == null || !stack.hasItemMeta() || !stack.getItemMeta().hasLore()) continue;
            List<String> lore = stack.getItemMeta().getLore();
            if(lore.get(0).equals(QRManager.getQrTag())){
                inventory.setItem(i,null);
            }
        }

        player.openInventory(inv);
    }

    @EventHandler
    private static void onInventoryClick(InventoryClickEvent event){
        // Returns early when there is no view, no title or no clicked inventory, as with a click
        // outside the window.
        if(event.getView() == null ||
                event.getView().getTitle() == null ||
                event.getClickedInventory() == null) return;
        if(Logger.deColor(event.getView().getTitle()).equals(getInvName())){
            // The click is cancelled before the top-inventory check, so items cannot be moved in
            // either half of the view while this menu is open, including the player's own
            // inventory. Only clicks in the top inventory go on to the slot actions.
            event.setCancelled(true);

            if(!event.getClickedInventory().equals(event.getView().getTopInventory())) return;

            Player player = (Player) event.getWhoClicked();
            // Slots not listed here, such as the glass border and 13 to 15, do nothing, and the
            // click stays cancelled.
            switch (event.getSlot()){
                case 10: //Change password
                    Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.account_menu.change_passwordA"),player);
                    Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.account_menu.change_passwordB"),player);
                    player.closeInventory();
                    break;
                case 11: //Register QR code

                    // The QR code is sent only when slot 0 holds nothing or air. Otherwise the
                    // player is told to free that slot, and the menu closes without sending
                    // anything.
                    ItemStack item = player.getInventory().getItem(0);
                    if (item != null && item.getType() != Material.AIR){
                        Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.account_menu.free_slot_0"),player);
                    }else{
                        String serverUUID = ServerIDManager.getManager().getServerID();
                        String serverName = ServerIDManager.getManager().getServerName();
                        String playerName = player.getName();
                        String firebaseURL = FirebaseManager.getFirebaseURL();
                        String qrkey = PasswordManager.getManager().getQrKey(player);
                        // Builds
                        // register;<serverID>;<serverName>;<playerName>;<firebaseURL>;<qrkey>. The
                        // next line encodes it with the standard Base64 alphabet, using the
                        // platform default charset for the bytes, and appends it to the URL path.
                        String text = "register;" + serverUUID + ";" + serverName + ";" + playerName + ";" + firebaseURL + ";" + qrkey;
                        QRManager.sendQrCode("https://www.qrlogin.qr/" + Base64.getEncoder().encodeToString(text.getBytes()), player);

                        //Selecting slot 0
                        player.getInventory().setHeldItemSlot(0);

                        Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.account_menu.scan_register_qr"),player);
                    }
                    player.closeInventory();
                    break;
                case 12:

                    // Same slot 0 check as the registration button, but the QR code only carries
                    // the app download URL.
                    ItemStack item2 = player.getInventory().getItem(0);
                    if (item2 != null && item2.getType() != Material.AIR){
                        Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.account_menu.free_slot_0"),player);
                    }else{
                        QRManager.sendQrCode(QRManager.getQrLoginAppDownloadUrl(), player);

                        //Selecting slot 0
                        player.getInventory().setHeldItemSlot(0);

                        Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.account_menu.scan_download_qr"),player);
                    }
                    player.closeInventory();
                    break;
                case 16:
                    //Reset qr key
                    String passwordMD5 = PasswordManager.getManager().getPasswordMD5(player);
                    PasswordManager.getManager().registerPlayer(player, passwordMD5);

                    openAccountMenu(player);
                    break;
            }
        }
    }
}
