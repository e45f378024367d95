# Writes the start screens' placeholder images (launcher, login, tabs, home feed): solid shapes, reusing eva_images' drawing.
import os, sys
exec(open(os.path.join(os.path.dirname(__file__), 'eva_images.py')).read().split('res = sys.argv[1]')[0])
FONT['S'] = ["01111","10000","10000","01110","00001","00001","11110"]
res = sys.argv[1]
d, m = res + '/drawable/', res + '/mipmap/'
oval(m + 'icon_msg_leave.png', '#FF8800'); oval(m + 'icon_msg_visit.png', '#17D230')
oval(m + 'default_headpic.png', '#AAAAAA'); oval(m + 'icon_householder.png', '#4A85F0')
for tab, c in (('index', '#287DF2'), ('msg', '#17D230'), ('contact', '#FF8800'), ('personal', '#9B59B6')):
    rect(d + 'tab_' + tab + '_on.png', c); oval(d + 'tab_' + tab + '_off.png', '#BBBBBB', 24)
word(m + 'icon_call.png', 'CALL', '#17D230'); word(m + 'icon_sms.png', 'SMS', '#287DF2')
