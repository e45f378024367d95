# Writes the messages-tab services' placeholder images with the drawing helpers of eva_images.py.
import sys
exec(open(__file__.replace('services_images.py', 'eva_images.py')).read().split('res = sys.argv[1]')[0])
m = sys.argv[1] + '/mipmap/'
rect(m + 'ic_launcher.png', '#287DF2', 48, 48)
rect(m + 'icon_share.png', '#555555', 32, 32)
oval(m + 'icon_wx.png', '#17D230'); rect(m + 'icon_wxfriend.png', '#0A8F1E', 48, 48)
oval(m + 'icon_qq.png', '#1EA0F0'); rect(m + 'icon_qqzone.png', '#F5B800', 48, 48)
word(m + 'icon_picadd_btn.png', 'ADD', '#BBBBBB'); word(m + 'del_photo.png', 'DEL', '#FF3333')
